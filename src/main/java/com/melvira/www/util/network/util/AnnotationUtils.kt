/*
 * Scans a receiver's own declared methods for callbacks that take exactly one NetworkState and
 * carry NetworkMonitor, wrapping each with the receiver and its annotation's state filter. The
 * result is empty when nothing matches.
 */
package com.melvira.www.util.network.util

import com.melvira.www.util.network.NetworkStateReceiverMethod
import com.melvira.www.util.network.enums.NetworkState
import com.melvira.www.util.network.interfaces.NetworkMonitor

import java.lang.reflect.Method
import java.util.ArrayList

internal object AnnotationUtils {
    /**
     * 注解事件查找
     */
    fun findAnnotationMethod(receiver: Any): ArrayList<NetworkStateReceiverMethod> {
        val networkStateReceiverMethodList = arrayListOf<NetworkStateReceiverMethod>()
        val clazz: Class<*> = receiver.javaClass
        // declaredMethods covers only this class, not inherited methods, and its order is
        // unspecified, so list order is not fixed.
        val methods: Array<Method> = clazz.declaredMethods
        for (method in methods) {
            val parameterTypes: Array<Class<*>> = method.parameterTypes
            if (1 != parameterTypes.size) continue
            val paramCls = parameterTypes[0]
            // Comparing by class name lets a NetworkState from another class loader still match.
            if (paramCls.name != NetworkState::class.java.name) continue
            // NetworkMonitor is not repeatable, so this inner loop adds at most one entry per
            // method.
            for (annotation in method.annotations) {
                if (annotation.annotationClass != NetworkMonitor::class) continue
                val listen = method.getAnnotation(
                    NetworkMonitor::class.java
                )
                val monitorFilter = listen?.monitorFilter
                networkStateReceiverMethodList.add(
                    NetworkStateReceiverMethod(
                        receiver,
                        method,
                        monitorFilter
                    )
                )
            }
        }
        return networkStateReceiverMethodList
    }
}
