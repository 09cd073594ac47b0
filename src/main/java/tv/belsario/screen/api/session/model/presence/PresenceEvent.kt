/*
 * A session member's presence change: joining or leaving.
 */
package tv.belsario.screen.api.session.model.presence

enum class PresenceEvent { JOIN, LEAVE }
