/*
 * A scan problem as the nearby screen shows it: the message and the label of the button that
 * fixes it, or null when nothing can be done from the app.
 */
package com.pelbetia.senseble.ui.screens

data class Problem(val text: String, val action: String?)
