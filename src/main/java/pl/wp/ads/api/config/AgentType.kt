package pl.wp.ads.api.config

/**
 * Defines possible types of agents which can be used for user identification.
 */
data class AgentType(
    val value: Int
) {
    /**
     * Predefined instances; the public constructor also accepts any other Int value.
     */
    companion object {

        /**
         * Device id.
         */
        val deviceId = AgentType(1)

        /**
         * App specific id.
         */
        val inAppId = AgentType(2)

        /**
         * Person id.
         */
        val personId = AgentType(3)
    }
}
