/*
 * Button modes; Settled is the only one defined.
 */
package tv.belsario.screen.status.api.types

enum class ButtonMode { Settled }
