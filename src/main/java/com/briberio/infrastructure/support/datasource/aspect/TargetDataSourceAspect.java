/*
 * Abstract AspectJ advice that chooses a data source from a @TargetDataSource annotation before
 * each matched call and clears it after the outermost matched call on the thread ends. Subclasses
 * supply the pointcut through dataSourceAspect(). A per-thread counter tracks nesting:
 * beforeExecute raises it and afterExecute lowers it. Only when it reaches zero are the helper's
 * thread-local names reset. The first annotated call on a thread fixes the name, because inner
 * calls leave an already set name alone.
 */
package com.briberio.infrastructure.support.datasource.aspect;

import com.briberio.infrastructure.support.datasource.annotations.TargetDataSource;
import com.briberio.infrastructure.support.datasource.dynamic.DataSourceChangeHelper;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;

public abstract class TargetDataSourceAspect {
    /**
     * Nesting depth of advised calls on this thread; null means none is in progress.
     */
    private static ThreadLocal<Integer> numThreadLocal = new ThreadLocal<>();

    public abstract void dataSourceAspect();

    @Before("dataSourceAspect()")
    public void dataSourceBeforeExecute(JoinPoint joinPoint) throws NoSuchMethodException {
        beforeExecute(joinPoint);
    }

    @After("dataSourceAspect()")
    public void dataSourceAfterExecute() {
        afterExecute();
    }

    protected void afterExecute() {
        Integer num = numThreadLocal.get();
        if (num == null) {
            num = 0;
        }
        // For example, nested calls raise depth to 2, the inner exit leaves 1 with no reset, and
        // the outer exit reaches 0 and resets; a missing counter becomes -1 and also resets.
        num--;
        numThreadLocal.set(num);
        if (num <= 0) {
            DataSourceChangeHelper.resetDataSource();
            numThreadLocal.remove();
        }
    }

    protected void beforeExecute(JoinPoint joinPoint) throws NoSuchMethodException {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Class<?> targetClass = joinPoint.getSourceLocation().getWithinType();
        Method method = methodSignature.getMethod();
        // Looks the method up again on the advised type so annotations declared there are seen;
        // getMethod finds only public methods and otherwise throws NoSuchMethodException.
        method = targetClass.getMethod(method.getName(), method.getParameterTypes());
        TargetDataSource classTargetDataSource = targetClass.getAnnotation(TargetDataSource.class);
        TargetDataSource methodTargetDataSource = method.getAnnotation(TargetDataSource.class);
        // 类方法上都没写，看接口上有没有
        if (classTargetDataSource == null && methodTargetDataSource == null) {

            // Only directly implemented interfaces are checked, and the first annotated one is
            // used as the class-level choice.
            Class<?>[] interfaces = targetClass.getInterfaces();
            if (interfaces != null && interfaces.length > 0) {

                for (Class<?> anInterface : interfaces) {
                    TargetDataSource annotation = anInterface.getAnnotation(TargetDataSource.class);
                    if (annotation != null) {
                        classTargetDataSource = annotation;
                        break;
                    }
                }
            }
        }
        // A method annotation takes precedence over a class or interface one.
        TargetDataSource ds = methodTargetDataSource != null ? methodTargetDataSource : classTargetDataSource;
        Integer num = numThreadLocal.get();
        if (num == null) {
            num = 1;
        } else {
            num++;
        }
        numThreadLocal.set(num);
        if (ds != null) {
            String dsName = ds.value();
            String dataSourceVal = DataSourceChangeHelper.getDataSourceVal();
            // Only an unset name is filled, so an outer call's choice survives inner annotated
            // calls.
            if (dataSourceVal == null) {
                DataSourceChangeHelper.setDataSource(dsName);
            }
        }
    }
}
