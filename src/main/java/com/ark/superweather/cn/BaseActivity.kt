package com.ark.superweather.cn

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the screens from the region weather version.
 */
open class BaseActivity : AppCompatActivity()
