package t7

/** An action of the login screen (the checkbox sends a plain Boolean to the same handler). */
sealed interface LoginAction
