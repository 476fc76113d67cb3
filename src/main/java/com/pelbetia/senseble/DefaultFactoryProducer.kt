/*
 * Returns a lambda that reads the activity's default ViewModelProvider factory only when it is
 * invoked.
 */
package com.pelbetia.senseble

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

fun defaultFactoryProducer(activity: ComponentActivity): () -> ViewModelProvider.Factory { return { activity.defaultViewModelProviderFactory } }
