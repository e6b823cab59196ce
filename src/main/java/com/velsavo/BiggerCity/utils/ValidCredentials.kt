/*
 * Stateless checks for sign-up and profile fields. Each check compiles its pattern on every call
 * and returns true only when the whole input matches.
 */
package com.velsavo.BiggerCity.utils

import java.util.Locale
import java.util.regex.Pattern

object ValidCredentials {

    fun isValidUsername(username: String): Boolean {
        val e1 = Pattern.compile("^([a-zA-Z0-9]{1}[a-zA-Z0-9_.-]{2,16})$")
        val m1 = e1.matcher(username)  //username needs to start with a letter or digit, 3 to 17 characters
        val e2 = Pattern.compile("^(.{0,}[a-zA-Z]{1,}.{0,})$")
        val m2 = e2.matcher(username)  //username needs to have at least one letter
        // Example: "a1b" passes, "123" fails because it has no letter, and "_ab" fails on its
        // first character.
        return m1.matches() && m2.matches() && username.length >= 3
    }

    fun isValidEmail(email: String): Boolean {
        val e = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
        val m = e.matcher(email)
        return m.matches()
    }

    fun isValidPassword(password: String, username: String, email: String): Boolean {
        val e1 = Pattern.compile("^(.{6,16})$")
        val m1 = e1.matcher(password) //passwords needs to be 6 to 16 characters
        val u = username.lowercase(Locale.US)
        val m = email.lowercase(Locale.US)
        val p = password.lowercase(Locale.US)

        // The password is lowercased before the checks. It must differ from the username, must not
        // occur inside the email, and must not be any substring of the blocked list, so "012345"
        // is also rejected.
        return (m1.matches() && !u.contentEquals(p)
                && m.indexOf(p) < 0 && "|0123456789|9876543210|password|fuck|letmein|chubby|chaser|bear|biggercity|".indexOf(p) < 0)
    }

    fun isValidCity(city: String): Boolean {
        // Empty input matches; otherwise up to 25 characters, with no digits and none of the
        // listed symbols.
        val e = Pattern.compile("^([^0-9<>*+?$|/_#;:\"@%!=]{0,25})$")
        val m = e.matcher(city)
        return m.matches()
    }

    fun isValidHeadline(headline: String): Boolean {
        // The dot does not match line terminators, so a headline containing a newline fails.
        val e = Pattern.compile("^.{0,50}$")
        val m = e.matcher(headline)
        return m.matches()
    }

    fun isValidHeight(heightIn: Double): Boolean {
        // Both bounds are inclusive, as they are for weight below.
        return 36 <= heightIn && heightIn <= 90
    }

    fun isValidWeight(weightLbs: Double): Boolean {
        return 80 <= weightLbs && weightLbs <= 1200
    }
}
