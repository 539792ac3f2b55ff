package base.common.common.common.log

/**
 * The SDK's log under the name the launcher code imports: the same logger as app.runtime.util.Logger.
 */
typealias Logger = app.runtime.util.Logger
