/*
 * Lets a class with a ViewBinding type argument inflate its binding without naming it, by
 * reflection over its generic superclass chain.
 */
package com.sylelin.most.ext

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * Inflates the ViewBinding class named among the type arguments of this object's superclass
 * through its static inflate(LayoutInflater, ViewGroup, boolean).
 */
fun <VB : ViewBinding> Any.inflateWithGeneric(inflater: LayoutInflater, parent: ViewGroup?, attachToRoot: Boolean): VB {
    var type: Class<*>? = javaClass
    while (type != null) {
        val generic = type.genericSuperclass
        if (generic is ParameterizedType) {
            // filterIsInstance skips type variables and parameterized arguments; for Screen :
            // Base<ScreenBinding>, the first match is ScreenBinding.
            generic.actualTypeArguments.filterIsInstance<Class<*>>()
                .firstOrNull { ViewBinding::class.java.isAssignableFrom(it) }
                ?.let {
                    // Boolean's primitive class matches the generated boolean parameter, and the
                    // null receiver calls the static method.
                    @Suppress("UNCHECKED_CAST")
                    return it.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                        .invoke(null, inflater, parent, attachToRoot) as VB
                }
        }
        type = type.superclass
    }
    throw IllegalArgumentException("no ViewBinding type argument on ${javaClass.name}")
}
