package com.cymezo.quannengphoto.ui.system.activity

class SettingActivity : TitledActivity("设置")
