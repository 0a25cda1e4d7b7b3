/*
 * Builds the login screen. It gets the app-wide container, reuses the container's cached
 * LoginViewModel or creates one from authRepository and stores it back, then passes it to
 * NavGraph1 as Compose content.
 */
package ru.QuareRen.android.services.ui

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import appcontainer.AppContainer

import t7.LoginViewModel

class LoginActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = AppContainer.getInstance(applicationContext)
        val vm = container.loginViewModel ?: LoginViewModel(container.authRepository).also { container.loginViewModel = it }

        setContent {
            NavGraph1(loginViewModel = vm, context = this)
        }
    }
}
