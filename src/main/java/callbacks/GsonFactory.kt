// Gson that reads and writes Phone through api.PhoneTypeAdapter
package callbacks

import api.PhoneTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonFactory {
    @JvmStatic
    fun create(builder: GsonBuilder, type: Class<*>): Gson = builder.registerTypeAdapter(type, PhoneTypeAdapter()).create()
}
