/*
 * Building blocks of the cards: Panel is a rounded surface card, SectionLabel a small heading
 * and InfoLine a label with its value at the right edge.
 */
package com.pelbetia.senseble.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.pelbetia.senseble.ui.theme.Ink
import com.pelbetia.senseble.ui.theme.InkMuted
import com.pelbetia.senseble.ui.theme.Outline
import com.pelbetia.senseble.ui.theme.Surface as SurfaceColor

/**
 * padding is in dp and applies inside the card. The border is drawn with the same 18 dp shape as
 * the Surface, so it follows the rounded corners. contentColor makes Ink the default colour for
 * any Text inside.
 */
@Composable
fun Panel(modifier: Modifier = Modifier, padding: Int = 16, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(18.dp)
    Surface(modifier.border(1.dp, Outline, shape), shape = shape, color = SurfaceColor, contentColor = Ink) {
        Column(Modifier.padding(padding.dp), content = content)
    }
}

@Composable
fun SectionLabel(text: String, color: Color = InkMuted) {
    // Kotlin's uppercase() uses the invariant locale, so the heading looks the same whatever the
    // phone's language.
    Text(text.uppercase(), color = color, style = MaterialTheme.typography.labelMedium)
}

/**
 * The label takes all free width through weight(1f) and wraps when long. The value keeps its
 * natural width against the right edge, and a null mono falls back to bodyMedium.
 */
@Composable
fun InfoLine(label: String, value: String, mono: TextStyle? = null) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        Text(label, Modifier.weight(1f), color = InkMuted, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.width(12.dp))
        Text(value, style = mono ?: MaterialTheme.typography.bodyMedium)
    }
}
