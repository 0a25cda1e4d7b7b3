/*
 * Builds an ItemPlacement from its template and the JSON data. The optional
 * "space_between_centers" size is resolved through the component's size spec parser and template
 * resolver, and ItemPlacementDefaults supplies the value when it is absent.
 */
package app.model

import com.yandex.div.internal.parser.JsonFieldResolver
import com.yandex.div.serialization.ParsingContext
import com.yandex.div.serialization.TemplateResolver

import org.json.JSONObject

class SpaceBetweenCentersResolver(val component: ParserComponent) : TemplateResolver<JSONObject, ItemPlacementTemplate, ItemPlacement> {
    override fun resolve(context: ParsingContext, template: ItemPlacementTemplate, data: JSONObject): ItemPlacement {
        val component = this.component
        return ItemPlacement(JsonFieldResolver.resolveOptional(context, template.spaceBetweenCenters, data, "space_between_centers", component.sizeSpecParser, component.sizeSpecTemplateResolver) ?: ItemPlacementDefaults.SPACE_BETWEEN_CENTERS_DEFAULT_VALUE)
    }
}
