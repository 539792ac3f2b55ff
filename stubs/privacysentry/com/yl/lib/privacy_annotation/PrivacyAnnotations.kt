// Stand-in for PrivacySentry's privacy-annotation (JitPack only): the markers its bytecode plugin reads;
// here they only annotate.
package com.yl.lib.privacy_annotation

import kotlin.reflect.KClass

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class PrivacyClassProxy

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class PrivacyMethodProxy(
    val originalClass: KClass<*>,
    val originalMethod: String,
    val originalOpcode: Int,
    val ignoreClass: Boolean = false
)

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class PrivacyClassReplace(val originClass: KClass<*>)
