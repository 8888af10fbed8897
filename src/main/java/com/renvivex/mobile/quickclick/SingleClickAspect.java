/*
 * AspectJ aspect that wraps every method annotated with SingleClick and runs it only when
 * ClickFilter does not see a fast repeat on the same view. The static initializer creates the
 * single instance when the class loads and keeps any failure in initError, which getInstance
 * reports through NoAspectBoundException. checkSingleClick takes the first View among the
 * arguments, reads intervalMillis from the annotation and calls proceed only for an accepted
 * click.
 */
package com.renvivex.mobile.quickclick;

import android.view.View;

import java.lang.reflect.Method;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

// Here is your Aspect.
// You can use all @AspectJ annotation
@Aspect
public class SingleClickAspect {

    /**
     * Set once by the static initializer and null only if construction threw.
     */
    public static SingleClickAspect INSTANCE;

    private static Throwable initError;

    static {
        try {
            createInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    public static SingleClickAspect getInstance() {
        if (INSTANCE == null) {
            throw new NoAspectBoundException("com.renvivex.mobile.quickclick.SingleClickAspect", initError);
        }
        return INSTANCE;
    }

    public static boolean hasInstance() {
        return INSTANCE != null;
    }

    private static void createInstance() {
        INSTANCE = new SingleClickAspect();
    }


    /**
     * 拦截加了注解的方法，间隔时间内重复点击同一个View时不执行
     */
    @Around("methodAnnotated()")
    public void checkSingleClick(ProceedingJoinPoint joinPoint) throws Throwable {
        View view = null;
        //获取目标方法上的参数
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                view = (View) arg;
                break;
            }
        }

        if (view == null) {
            // Without a View argument the annotated method is skipped entirely rather than run
            // unfiltered.
            return;
        }

        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        // If the resolved Method lacks SingleClick, the call is dropped without proceeding.
        if (!method.isAnnotationPresent(SingleClick.class)) {
            return;
        }
        //获取注解
        SingleClick singleClick = method.getAnnotation(SingleClick.class);
        // With the default interval of 1000 ms, a second click on the same view 300 ms after an
        // accepted click is swallowed.
        if (!ClickFilter.isFastDoubleClick(view, singleClick.intervalMillis())) {
            joinPoint.proceed();
        }
    }

    /**
     * 搜寻加了指定注解的方法
     */
    @Pointcut("execution(@com.renvivex.mobile.quickclick.SingleClick * *(..))")
    public void methodAnnotated() {
    }
}
