package data

import androidx.room.Ignore
import java.io.Serializable

/**
 * Base of the server's entities: parseResponse copies the envelope's error_code and
 * error_message here. Not stored by Room.
 */
open class BaseEntity : Serializable {
    /**
     * These fields are nullable so that a missing error_code stays null rather than 0.
     */
    @Ignore
    var errorCode: Int? = null

    @Ignore
    var errorMessage: String? = null
}
