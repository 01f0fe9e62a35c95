package com.sylelin.most.base.viewmodel

import androidx.lifecycle.ViewModel

/**
 * @desc: ViewModel基类
 */
open class BaseViewModel : ViewModel()
