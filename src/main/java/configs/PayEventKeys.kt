/*
 * Defines the event key string that marks a completed VIP payment.
 */
package configs

/**
 * 支付完成事件
 *   类型：String
 */
object PayEventKeys {
    const val payCompleteEvent = "vip_pay_complete"
}
