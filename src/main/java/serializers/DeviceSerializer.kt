// The built-in primitive serializers and the generated descriptor are internal to kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Device
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.DeviceExtensions
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Geo

/**
 * Converts Device values to and from any kotlinx.serialization format using a 24-element
 * descriptor held in the companion object. deserialize opens a structure and reads the elements
 * either in fixed order or by the indices the decoder reports. It records each element read as one
 * bit of an Int mask, closes the structure, and passes the mask and the values to Device's
 * constructor. serialize wraps Device.write$Self in beginStructure and endStructure. An index
 * means the same property in the descriptor, in childSerializers and in the decode cases, so all
 * three must keep the same order.
 */
class DeviceSerializer : GeneratedSerializer<Device> {
    /**
     * Returns the companion's descriptor, so every DeviceSerializer shares the element names and
     * optional flags set up in the companion init.
     */
    override val descriptor: SerialDescriptor
        get() = DeviceSerializer.descriptor

    /**
     * Position i holds the serializer for element i: Geo at 0, DeviceExtensions at 22, and Int,
     * Float or String elsewhere, matching the decode calls below. PluginGeneratedSerialDescriptor
     * receives this serializer in its constructor and looks up child descriptors here. A new
     * property therefore needs its serializer at the same index as its addElement call.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            GeoSerializer.instance,
            IntSerializer,
            IntSerializer,
            StringSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            IntSerializer,
            IntSerializer,
            IntSerializer,
            FloatSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            DeviceExtensionsSerializer.INSTANCE,
            StringSerializer,
        )

    /**
     * Fills one local per element and builds Device from them. A decoder error or an unknown index
     * ends the call with an exception, and no Device is returned.
     */
    override fun deserialize(decoder: Decoder): Device {
        // Every element below is read through this composite decoder, which is closed by
        // endStructure once reading stops.
        val compositeDecoder = decoder.beginStructure(descriptor)
        // The locals have no initial values, and both branches below assign each one before use. A
        // new local has to be assigned in both branches or the code will not compile.
        var geo: Geo?
        var dnt: Int
        var lmt: Int
        var ua: String?
        var deviceType: Int
        var make: String?
        var model: String?
        var os: String?
        var osv: String?
        var hwv: String?
        var height: Int
        var width: Int
        var ppi: Int
        var pxRatio: Float
        var js: Int
        var language: String?
        var carrier: String?
        var mccmnc: String?
        var connectionType: Int
        var ifa: String?
        var dpidSha1: String?
        var dpidMd5: String?
        var deviceExtensions: DeviceExtensions?
        var crackleId: String?
        // Bit mask of the elements that were read
        var seen: Int
        // A true result means every element is present and arrives in index order, so each is read
        // by a fixed index with no index loop. When it is false, elements may come in any order or
        // be absent, and the loop in the else branch handles them.
        if (compositeDecoder.decodeSequentially()) {
            // The previous value is null because nothing has been read yet on this path.
            geo = compositeDecoder.decodeSerializableElement(descriptor, 0, GeoSerializer.instance, null)
            dnt = compositeDecoder.decodeIntElement(descriptor, 1)
            lmt = compositeDecoder.decodeIntElement(descriptor, 2)
            ua = compositeDecoder.decodeStringElement(descriptor, 3)
            deviceType = compositeDecoder.decodeIntElement(descriptor, 4)
            make = compositeDecoder.decodeStringElement(descriptor, 5)
            model = compositeDecoder.decodeStringElement(descriptor, 6)
            os = compositeDecoder.decodeStringElement(descriptor, 7)
            osv = compositeDecoder.decodeStringElement(descriptor, 8)
            hwv = compositeDecoder.decodeStringElement(descriptor, 9)
            height = compositeDecoder.decodeIntElement(descriptor, 10)
            width = compositeDecoder.decodeIntElement(descriptor, 11)
            ppi = compositeDecoder.decodeIntElement(descriptor, 12)
            pxRatio = compositeDecoder.decodeFloatElement(descriptor, 13)
            js = compositeDecoder.decodeIntElement(descriptor, 14)
            language = compositeDecoder.decodeStringElement(descriptor, 15)
            carrier = compositeDecoder.decodeStringElement(descriptor, 16)
            mccmnc = compositeDecoder.decodeStringElement(descriptor, 17)
            connectionType = compositeDecoder.decodeIntElement(descriptor, 18)
            ifa = compositeDecoder.decodeStringElement(descriptor, 19)
            dpidSha1 = compositeDecoder.decodeStringElement(descriptor, 20)
            dpidMd5 = compositeDecoder.decodeStringElement(descriptor, 21)
            deviceExtensions =
                compositeDecoder.decodeSerializableElement(
                    descriptor,
                    22,
                    DeviceExtensionsSerializer.INSTANCE,
                    null,
                )
            crackleId = compositeDecoder.decodeStringElement(descriptor, 23)
            // All 24 elements were read, so bits 0 through 23 are set: 2^24 − 1 = 16777215. This
            // constant must change if the element count does.
            seen = 16777215
        } else {
            // Elements that never appear keep these defaults: null, 0, or 0.0f for pxRatio. Their
            // bits stay clear, so an absent element can be told apart from one read as 0.
            geo = null
            dnt = 0
            lmt = 0
            ua = null
            deviceType = 0
            make = null
            model = null
            os = null
            osv = null
            hwv = null
            height = 0
            width = 0
            ppi = 0
            pxRatio = 0.0f
            js = 0
            language = null
            carrier = null
            mccmnc = null
            connectionType = 0
            ifa = null
            dpidSha1 = null
            dpidMd5 = null
            deviceExtensions = null
            crackleId = null
            seen = 0
            var reading = true
            while (reading) {
                // Case i reads element i with the call for its type and sets bit 1 shl i. A
                // repeated element is overwritten, and its bit is already set. Any other index
                // throws UnknownFieldException. For example, input holding only h and w reaches
                // cases 10 and 11, giving seen = 1024 or 2048 = 3072, while the other 22 locals
                // keep their defaults.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        // The Geo read so far is passed as the previous value, so a repeated geo
                        // element is decoded with the earlier one in hand instead of null.
                        geo = compositeDecoder.decodeSerializableElement(descriptor, 0, GeoSerializer.instance, geo)
                        seen = seen or 1
                    }
                    1 -> {
                        dnt = compositeDecoder.decodeIntElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        lmt = compositeDecoder.decodeIntElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        ua = compositeDecoder.decodeStringElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        deviceType = compositeDecoder.decodeIntElement(descriptor, 4)
                        seen = seen or 16
                    }
                    5 -> {
                        make = compositeDecoder.decodeStringElement(descriptor, 5)
                        seen = seen or 32
                    }
                    6 -> {
                        model = compositeDecoder.decodeStringElement(descriptor, 6)
                        seen = seen or 64
                    }
                    7 -> {
                        os = compositeDecoder.decodeStringElement(descriptor, 7)
                        seen = seen or 128
                    }
                    8 -> {
                        osv = compositeDecoder.decodeStringElement(descriptor, 8)
                        seen = seen or 256
                    }
                    9 -> {
                        hwv = compositeDecoder.decodeStringElement(descriptor, 9)
                        seen = seen or 512
                    }
                    10 -> {
                        height = compositeDecoder.decodeIntElement(descriptor, 10)
                        seen = seen or 1024
                    }
                    11 -> {
                        width = compositeDecoder.decodeIntElement(descriptor, 11)
                        seen = seen or 2048
                    }
                    12 -> {
                        ppi = compositeDecoder.decodeIntElement(descriptor, 12)
                        seen = seen or 4096
                    }
                    13 -> {
                        // pxratio is the only Float element, matching FloatSerializer at index 13
                        // of childSerializers.
                        pxRatio = compositeDecoder.decodeFloatElement(descriptor, 13)
                        seen = seen or 8192
                    }
                    14 -> {
                        js = compositeDecoder.decodeIntElement(descriptor, 14)
                        seen = seen or 16384
                    }
                    15 -> {
                        language = compositeDecoder.decodeStringElement(descriptor, 15)
                        seen = seen or 32768
                    }
                    16 -> {
                        carrier = compositeDecoder.decodeStringElement(descriptor, 16)
                        seen = seen or 65536
                    }
                    17 -> {
                        mccmnc = compositeDecoder.decodeStringElement(descriptor, 17)
                        seen = seen or 131072
                    }
                    18 -> {
                        connectionType = compositeDecoder.decodeIntElement(descriptor, 18)
                        seen = seen or 262144
                    }
                    19 -> {
                        ifa = compositeDecoder.decodeStringElement(descriptor, 19)
                        seen = seen or 524288
                    }
                    20 -> {
                        dpidSha1 = compositeDecoder.decodeStringElement(descriptor, 20)
                        seen = seen or 1048576
                    }
                    21 -> {
                        dpidMd5 = compositeDecoder.decodeStringElement(descriptor, 21)
                        seen = seen or 2097152
                    }
                    22 -> {
                        // As with geo, a repeated deviceExtensions element gets the earlier value
                        // as its previous value.
                        deviceExtensions =
                            compositeDecoder.decodeSerializableElement(
                                descriptor,
                                22,
                                DeviceExtensionsSerializer.INSTANCE,
                                deviceExtensions,
                            )
                        seen = seen or 4194304
                    }
                    23 -> {
                        crackleId = compositeDecoder.decodeStringElement(descriptor, 23)
                        // Bit 23 (8388608) is the highest bit, so reading every element gives
                        // 16777215, the same mask the sequential branch sets directly.
                        seen = seen or 8388608
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Runs after DECODE_DONE or after the sequential reads, and before Device is built. If the
        // decoder rejects the structure's end, no Device is created.
        compositeDecoder.endStructure(descriptor)
        // The mask comes first, then the 24 values in element order, then null as the last
        // argument.
        return Device(
            seen,
            geo,
            dnt,
            lmt,
            ua,
            deviceType,
            make,
            model,
            os,
            osv,
            hwv,
            height,
            width,
            ppi,
            pxRatio,
            js,
            language,
            carrier,
            mccmnc,
            connectionType,
            ifa,
            dpidSha1,
            dpidMd5,
            deviceExtensions,
            crackleId,
            null,
        )
    }

    /**
     * Device.write$Self does the writing with the composite encoder and this descriptor. This
     * method only opens and closes the structure around it.
     */
    override fun serialize(encoder: Encoder, value: Device) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        Device.`write$Self`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    companion object {
        @JvmField
        val descriptor: PluginGeneratedSerialDescriptor

        @JvmField
        val instance: DeviceSerializer

        init {
            // instance is created first because the descriptor constructor below takes it as its
            // serializer.
            instance = DeviceSerializer()
            // The count 24 must equal the number of addElement calls that follow.
            val serialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.core.data.network.model.request.Device", instance, 24)
            // Each addElement takes the next index, starting at 0 here. The string is the key a
            // format reads or writes, which can differ from the property name, as with devicetype,
            // h and w. false marks the element as not optional.
            serialDescriptor.addElement("geo", false)
            serialDescriptor.addElement("dnt", false)
            serialDescriptor.addElement("lmt", false)
            serialDescriptor.addElement("ua", false)
            serialDescriptor.addElement("devicetype", false)
            serialDescriptor.addElement("make", false)
            serialDescriptor.addElement("model", false)
            serialDescriptor.addElement("os", false)
            serialDescriptor.addElement("osv", false)
            serialDescriptor.addElement("hwv", false)
            serialDescriptor.addElement("h", false)
            serialDescriptor.addElement("w", false)
            serialDescriptor.addElement("ppi", false)
            serialDescriptor.addElement("pxratio", false)
            serialDescriptor.addElement("js", false)
            serialDescriptor.addElement("language", false)
            serialDescriptor.addElement("carrier", false)
            serialDescriptor.addElement("mccmnc", false)
            serialDescriptor.addElement("connectiontype", false)
            serialDescriptor.addElement("ifa", false)
            serialDescriptor.addElement("dpidsha1", false)
            serialDescriptor.addElement("dpidmd5", false)
            serialDescriptor.addElement("deviceExtensions", false)
            serialDescriptor.addElement("crackleId", false)
            // Assigned only after all 24 elements have been added.
            descriptor = serialDescriptor
        }
    }
}
