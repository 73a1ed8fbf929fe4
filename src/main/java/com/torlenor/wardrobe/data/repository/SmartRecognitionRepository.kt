/*
 * Turns free-form product text into a structured recognition result. The text is trimmed and
 * length-checked, then wrapped in a fixed extraction prompt. That prompt goes to the client with
 * the provider chosen from saved preferences, and the raw reply is handed to the parser. Parser
 * failures are rethrown as SmartRecognitionException, while errors from the client call pass
 * through unwrapped.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.network.deepseek.DeepSeekRecognitionClient
import com.torlenor.wardrobe.data.network.deepseek.SmartRecognitionParser
import com.torlenor.wardrobe.data.network.model.SmartRecognitionProvider
import com.torlenor.wardrobe.data.network.model.SmartRecognitionResult
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SmartRecognitionRepository @Inject constructor(
    private val deepSeekClient: DeepSeekRecognitionClient,
    private val parser: SmartRecognitionParser,
    private val preferenceManager: PreferenceManager
) {
    /**
     * Validation runs before any preference read or client call, so bad input fails without a
     * request being sent.
     */
    suspend fun recognize(text: String): SmartRecognitionResult {
        val normalized = text.trim()
        // Blank and over-long input share one message; for example, 8000 trimmed characters pass
        // and 8001 are rejected.
        if (normalized.isBlank() || normalized.length > MAX_TEXT_LENGTH) {
            throw SmartRecognitionException("请先输入可识别的文字")
        }

        // The preference is read on every call, so a changed provider applies to the next
        // recognition even though this class is a singleton.
        val provider = SmartRecognitionProvider.fromPreference(preferenceManager.smartInputRecognitionAIProvider)
        val rawContent = deepSeekClient.recognize(buildPrompt(normalized), provider)
        // Only parsing is guarded; an exception thrown by deepSeekClient.recognize propagates
        // as-is.
        return try {
            parser.parse(rawContent)
        } catch (e: Exception) {
            // The fallback message is used only when the caught exception has no message.
            throw SmartRecognitionException(e.message ?: "识别失败，请重试")
        }
    }

    /**
     * trimIndent runs after interpolation, so each line of the user's text counts toward the
     * common indent it removes.
     */
    private fun buildPrompt(text: String): String {
        return """
            请只根据 text 字段抽取商品信息，并只输出符合 schema 的业务 JSON 对象。

            text:
            $text

            schema:
            {
              "name": {"value": "string", "confidence": 0, "sourceText": "string"},
              "category": {"value": "string", "confidence": 0, "sourceText": "string"},
              "brand": {"value": "string", "confidence": 0, "sourceText": "string"},
              "price": {"value": 0, "priceType": "sale|original|coupon|unknown", "confidence": 0, "sourceText": "string"},
              "season": {"value": "string", "confidence": 0, "sourceText": "string"},
              "suitableTemperature": {"value": {"min": 0, "max": 0}, "confidence": 0, "sourceText": "string"},
              "location": {"value": "string", "confidence": 0, "sourceText": "string"},
              "sizes": [{"value": "string", "confidence": 0, "sourceText": "string"}],
              "colors": [{"value": "string", "confidence": 0, "sourceText": "string"}],
              "tags": [{"value": "string", "confidence": 0, "sourceText": "string"}],
              "material": {"value": "string", "confidence": 0, "sourceText": "string"},
              "quantity": {"value": 0, "confidence": 0, "sourceText": "string"},
              "purchaseDate": {"value": "yyyy-MM-dd|string", "confidence": 0, "sourceText": "string"}
            }

            rules:
            - 不要输出 text、schema、rules、input、outputSchema、task、instructions 等包装字段。
            - 没有明确证据的对象字段 value 输出空字符串，数组字段输出空数组。
            - name 去掉活动、销量、包邮、发货、券、价保、退换、平台或店铺运营信息。
            - category 输出具体品类，不确定可输出上衣、下装、配饰。
            - brand 只在文本明确出现品牌名时输出，不要把店铺名当品牌。
            - price 多价格时优先 券后价/用券后价 > 到手价 > 活动价/促销价/当前价 > 原价。
            - season 只有明确季节词才输出。
            - suitableTemperature 只有明确温度范围才输出。
            - location 只识别收纳位置，不要把发货地、产地、拍摄地点当收纳位置。
            - sizes 明确尺码即可输出，包括 S/M/L/XL/XXL/XXXL、165/88A。
            - colors 只有明确颜色词或颜色规格上下文才输出。
            - material 只有明确出现材质、面料、成分、棉、纯棉、聚酯纤维、羊毛、真皮等才输出；纯棉优先输出棉。
            - quantity 只有明确表达单品数量时输出，不要把尺码数字、库存、销量、优惠件数当数量。
            - purchaseDate 只识别购买日期，相对日期保留原文短语；不要把双11、618、活动、发货、到货时间当购买日期。
            - category、brand、location、sizes、colors、tags 只输出文本候选，不创造 ID。
        """.trimIndent()
    }

    companion object {
        /**
         * Compared against the trimmed text, so surrounding whitespace does not count toward the
         * limit.
         */
        private const val MAX_TEXT_LENGTH = 8000
    }
}
