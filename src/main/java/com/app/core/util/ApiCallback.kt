/*
 * A loader calls onSuccess or onUpdate with a model that may be null, and onError with a message.
 */
package com.app.core.util

import com.magnitudegold.data.MainModel

/**
 * Receives the result of a load: a model on success or update, a message on error.
 */
abstract class ApiCallback<T> {
    abstract fun onSuccess(model: MainModel?)

    abstract fun onUpdate(model: MainModel?)

    abstract fun onError(error: String?)
}
