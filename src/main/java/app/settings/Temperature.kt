/*
 * Converts Celsius to Fahrenheit as C × 1.8 + 32, e.g. 100 → 212.
 */
package app.settings

fun celsiusToFahrenheit(celsiusTemp:Float):Float = (celsiusTemp * 1.8).toFloat() + 32.0f
fun celsiusToFahrenheit(celsiusTemp:Double):Double = (celsiusTemp * 1.8) + 32.0
