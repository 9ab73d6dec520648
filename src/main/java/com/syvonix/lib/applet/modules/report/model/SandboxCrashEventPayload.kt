/*
 * Carries a single private crash description as the payload of a sandbox crash event.
 */
package com.syvonix.lib.applet.modules.report.model

data class SandboxCrashEventPayload(
    private val event_desc: String
) : EventPayload()
