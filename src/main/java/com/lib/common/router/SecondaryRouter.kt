package com.lib.common.router

/**
 * The second router field of BaseFragment is the same navigator.
 */
typealias SecondaryRouter = RouteNavigator
