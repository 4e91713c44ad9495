/*
 * Shows TitledActivity's default layout, titled with this screen's string.
 */
package com.cymezo.quannengphoto.ui.system.activity

class CustomerActivity : TitledActivity("联系客服")
