/*
 * Click actions for a status; ShowModal is the only one defined.
 */
package tv.belsario.screen.status.api.types

enum class ClickAction { ShowModal }
