/*
 * Keeps an element id field as a JSON template and writes it back to JSON through the built-in
 * parser component's element id template serializer.
 */
package app.model

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext

import org.json.JSONObject

class ElementIdTemplate(elementId: Field<*>) : JSONSerializable, JsonTemplate<Any> {

    val elementId = elementId

    override fun writeToJSON(): JSONObject {
        // The built-in parsing context is used, so callers supply no context of their own.
        return getBuiltInParserComponent().elementIdTemplateSerializer.value.serialize(getBuiltInParsingContext(), this)
    }
}
