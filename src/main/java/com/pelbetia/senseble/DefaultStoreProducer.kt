/*
 * Returns a lambda that reads the activity's ViewModelStore only when it is called.
 */
package com.pelbetia.senseble

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

fun defaultStoreProducer(activity: ComponentActivity): () -> ViewModelStore { return { activity.viewModelStore } }
