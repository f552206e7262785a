/*
 * Holds one dish's wasted, produced and sold figures, all as strings.
 */
package adapters

data class WastageCalculatorData(
    val wasted: String,
    val produced: String,
    val sold: String,
    val dishId: String
)
