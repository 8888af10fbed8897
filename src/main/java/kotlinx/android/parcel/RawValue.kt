package kotlinx.android.parcel

/**
 * Marks a type whose value is written to the parcel as a raw value.
 *
 * @see Parcelize
 */
@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.BINARY)
annotation class RawValue
