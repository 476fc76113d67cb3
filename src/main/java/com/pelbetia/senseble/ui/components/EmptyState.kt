/*
 * A centred placeholder: icon, title and body text, then any extra content the caller adds.
 */
package com.pelbetia.senseble.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pelbetia.senseble.ui.theme.InkMuted

/**
 * The gaps are 16 dp after the icon, 8 dp between title and body, and 12 dp before the content.
 * The last gap stays even when content is the default empty lambda.
 */
@Composable
fun EmptyState(
    title: String,
    body: String,
    icon: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // Full width is what lets CenterHorizontally and TextAlign.Center centre the text across the
    // screen rather than within its own width.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        icon()
        Spacer(Modifier.height(16.dp))
        Text(title, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(body, color = InkMuted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        content()
    }
}
