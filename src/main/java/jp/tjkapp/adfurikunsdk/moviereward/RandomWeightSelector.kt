package jp.tjkapp.adfurikunsdk.moviereward

import java.util.Random

/**
 * Draws entries without putting them back, each with a chance in proportion to its weight; an
 * entry of weight 0 or less is never drawn.
 */
class RandomWeightSelector(private val random: Random = Random()) {
    class Entity(val key: String, val weight: Int, val userdata: Any?)

    private val entities = ArrayList<Entity>()

    fun add(key: String, weight: Int, userdata: Any?) {
        entities.add(Entity(key, weight, userdata))
    }

    /** The next entity drawn, or null once only weightless ones are left. */
    fun nextEntity(): Entity? {
        val total = entities.sumOf { maxOf(it.weight, 0) }
        if (total <= 0) return null
        // Weights 2, 0, 3 give a total of 5; points 0 to 1 draw the first, 2 to 4 the third.
        var point = random.nextInt(total)
        for (entity in entities) {
            point -= maxOf(entity.weight, 0)
            if (point < 0) {
                // Removed so the same entity is never drawn twice.
                entities.remove(entity)
                return entity
            }
        }
        return null
    }
}
