/*
 * Another TitledActivity screen: default layout, with its own title string.
 */
package com.cymezo.quannengphoto.ui.system.activity

class FeedbackActivity : TitledActivity("意见反馈")
