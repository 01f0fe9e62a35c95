/*
 * A generic LiveData type that adds nothing to UnPeekLiveData and only gives it a new name.
 */
package com.sylelin.most.data

import com.kunminx.architecture.ui.callback.UnPeekLiveData

class SingleLiveData<T> : UnPeekLiveData<T>()
