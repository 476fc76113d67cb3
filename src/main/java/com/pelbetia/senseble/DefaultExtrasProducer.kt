/*
 * Builds a lazy CreationExtras supplier that uses a caller's producer when one is available.
 */
package com.pelbetia.senseble

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

fun defaultExtrasProducer(extrasProducer: (() -> CreationExtras?)?, activity: ComponentActivity): () -> CreationExtras { return {
        // If the producer is null or returns null, the activity's default creation extras are
        // used.
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    } }
