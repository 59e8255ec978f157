/*
 * Checks which name TargetDataSourceAspect binds in DataSourceChangeHelper: a method annotation
 * beats a class annotation, and a class annotation beats one on an interface. Each target is
 * wrapped in a class-based AspectJ proxy carrying a subclass of the aspect, and each method
 * returns the name bound while it runs. The second test shows that a nested proxied call keeps the
 * outer call's name. It also shows that the outermost call, when it returns, clears both the
 * shared name and the one-off name set with setNotShareDataSource.
 */
package com.briberio.infrastructure.support.datasource.aspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.briberio.infrastructure.support.datasource.annotations.TargetDataSource;
import com.briberio.infrastructure.support.datasource.dynamic.DataSourceChangeHelper;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.junit.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;

public class TargetDataSourceAspectTest {

    @Aspect
    public static class AllTargetsAspect extends TargetDataSourceAspect {
        /**
         * The pointcut matches every method of every nested type here, so the advice runs on each
         * proxied call and the annotations only decide the name.
         */
        @Override
        @Pointcut("execution(* com.briberio.infrastructure.support.datasource.aspect.TargetDataSourceAspectTest.*.*(..))")
        public void dataSourceAspect() {
        }
    }

    @TargetDataSource("interface")
    public interface Named {
        String name();
    }

    /**
     * Carries no annotation of its own, so the only name it can see is the one on the Named
     * interface.
     */
    public static class InterfaceOnly implements Named {
        public String name() {
            return DataSourceChangeHelper.getDataSource();
        }
    }

    @TargetDataSource("class")
    public static class ClassAnnotated implements Named {
        public String name() {
            return DataSourceChangeHelper.getDataSource();
        }

        @TargetDataSource("method")
        public String methodName() {
            return DataSourceChangeHelper.getDataSource();
        }

        public String nested(ClassAnnotated inner) {
            return inner.methodName() + "," + DataSourceChangeHelper.getDataSource();
        }
    }

    private static <T> T proxy(T target) {
        AspectJProxyFactory factory = new AspectJProxyFactory(target);
        // Subclass proxies expose methodName and nested, which Named lacks, so calls to them also
        // pass through the advice.
        factory.setProxyTargetClass(true);
        factory.addAspect(new AllTargetsAspect());
        return factory.getProxy();
    }

    @Test
    public void methodWinsOverClassAndClassOverInterface() {
        assertEquals("method", proxy(new ClassAnnotated()).methodName());
        assertEquals("class", proxy(new ClassAnnotated()).name());
        assertEquals("interface", proxy(new InterfaceOnly()).name());
        // Every proxied call has returned by now, so nothing stays bound on this thread.
        assertNull(DataSourceChangeHelper.getDataSourceVal());
    }

    @Test
    public void nestedCallKeepsTheOuterNameAndTheOutermostEndResetsBothSlots() {
        // Set before any proxied call runs, so the outermost call below is the one that must clear
        // it.
        DataSourceChangeHelper.setNotShareDataSource("one-off");

        // The outer call binds "class", and the inner methodName also returns "class" rather than
        // its own "method": the first name bound holds for the whole outer call.
        assertEquals("class,class", proxy(new ClassAnnotated()).nested(proxy(new ClassAnnotated())));
        assertNull(DataSourceChangeHelper.getDataSourceVal());
        // getDataSource throws when neither slot holds a name, which shows the one-off name was
        // cleared as well.
        try {
            DataSourceChangeHelper.getDataSource();
            fail("the one-off name is reset with the outermost call");
        } catch (RuntimeException expected) {
        }
    }
}
