// Stand-in for the game's HungerManager: food level.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;

    /** getFoodLevel */
    public int method_7586() { return foodLevel; }

    /** setFoodLevel */
    public void method_7580(int foodLevel) { this.foodLevel = foodLevel; }

    /** Whether there is food enough to lunge (above 6, as for sprinting). */
    public boolean method_75882() { return foodLevel > 6; }

    /** Eats: nutrition up to 20. */
    public void eat(class_4174 food) {
        foodLevel = Math.min(20, foodLevel + food.comp_2491());
    }
}
