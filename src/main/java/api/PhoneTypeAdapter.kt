// Gson adapter that reads a Phone as Camera or Viewer by its type and writes it with its own class's fields
package api

import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.Type
import com.fenretec.camera.models.Viewer
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

class PhoneTypeAdapter : JsonSerializer<Phone>, JsonDeserializer<Phone> {
    /**
     * A fresh Gson has no adapter for Phone, so it writes the runtime class's fields and never
     * recurses into this method.
     */
    override fun serialize(src: Phone, typeOfSrc: java.lang.reflect.Type, context: JsonSerializationContext): JsonElement =
        Gson().toJsonTree(src)

    override fun deserialize(json: JsonElement, typeOfT: java.lang.reflect.Type, context: JsonDeserializationContext): Phone? {
        if (!json.isJsonObject) return null
        // A missing or unknown type falls back to plain Phone; JSON that is not an object yields
        // null.
        val type = json.asJsonObject.get("type")?.asInt
        return Gson().fromJson(json, when (type) {
            Type.CAMERA.value -> Camera::class.java
            Type.VIEWER.value -> Viewer::class.java
            else -> Phone::class.java
        })
    }
}
