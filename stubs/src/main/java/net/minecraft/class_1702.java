// Stand-in for the game's HungerManager: food level and saturation.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturation = 5.0f;

    /** getFoodLevel */
    public int method_7586() { return foodLevel; }

    /** setFoodLevel */
    public void method_7580(int foodLevel) { this.foodLevel = foodLevel; }

    /** getSaturationLevel */
    public float method_7589() { return saturation; }

    /** Whether there is food enough to lunge (above 6, as for sprinting). */
    public boolean method_75882() { return foodLevel > 6; }

    /** Eats: nutrition up to 20, saturation up to the food level. */
    public void eat(class_4174 food) {
        foodLevel = Math.min(20, foodLevel + food.comp_2491());
        saturation = Math.min(foodLevel, saturation + food.comp_2492());
    }
}
