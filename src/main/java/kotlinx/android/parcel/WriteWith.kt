package kotlinx.android.parcel

/**
 * Indicates a custom [Parceler] implementation that is used to write and read a particular type.
 *
 * @see Parcelize
 */
@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class WriteWith<P : Parceler<*>>
