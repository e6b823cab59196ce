package com.velsavo.BiggerCity.events

import com.velsavo.BiggerCity.server.StandInServerRule

/**
 * Puts rows the app cannot create (polls, an event module, another member's event) into the
 * stand-in server's store. The server runs outside Robolectric's sandbox, so this goes through
 * reflection.
 */
object ServerStore {
    private fun store(): Any {
        val server = StandInServerRule.server()
        return server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(server)
    }

    private fun node(store: Any, json: String): Any {
        val mapper = store.javaClass.getDeclaredField("JSON").apply { isAccessible = true }.get(null)
        return mapper.javaClass.getMethod("readTree", String::class.java).invoke(mapper, json)
    }

    private fun part(store: Any, kind: String, name: String): Any =
        store.javaClass.getDeclaredMethod(kind, String::class.java).apply { isAccessible = true }.invoke(store, name)

    /** Appends a JSON row to one of the store's lists ("events", "polls", ...). */
    fun add(list: String, json: String) {
        val s = store()
        val row = node(s, json)
        val array = part(s, "array", list)
        array.javaClass.getMethod("add", row.javaClass.classLoader.loadClass("com.fasterxml.jackson.databind.JsonNode"))
            .invoke(array, row)
    }

    /** Sets a field of one of the store's objects ("settings", "eventModules") to a JSON value. */
    fun set(obj: String, key: String, json: String) {
        val s = store()
        val value = node(s, json)
        val target = part(s, "object", obj)
        target.javaClass.getMethod("set", String::class.java, value.javaClass.classLoader.loadClass("com.fasterxml.jackson.databind.JsonNode"))
            .invoke(target, key, value)
    }
}
