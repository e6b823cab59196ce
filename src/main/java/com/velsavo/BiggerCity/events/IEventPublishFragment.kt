/*
 * Single callback that tells an implementing fragment an event has changed.
 */
package com.velsavo.BiggerCity.events

interface IEventPublishFragment {

    fun eventUpdated()

}
