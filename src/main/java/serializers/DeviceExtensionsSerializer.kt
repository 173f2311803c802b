/*
 * Converts DeviceExtensions to and from any kotlinx.serialization format through an explicitly
 * built descriptor of 59 optional elements, with indices 0 to 58. The descriptor fixes each
 * element's key and index, and childSerializers supplies the value serializer for each index.
 * deserialize reads elements by those indices into locals and passes them, with two presence bit
 * masks, to the DeviceExtensions constructor; serialize hands encoding to
 * DeviceExtensions.`write$Self`. The index order must agree across the descriptor,
 * childSerializers, both decode branches and the constructor argument list. The file-level
 * suppressions and opt-in let the code reach the library's internal serializers and descriptor
 * class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.DeviceExtensions

/**
 * Singleton serializer whose only state is the descriptor, so one instance serves every call.
 * Because it implements GeneratedSerializer and not just KSerializer, the descriptor can ask it
 * for childSerializers and typeParametersSerializers when it needs element or type parameter
 * descriptors.
 */
object DeviceExtensionsSerializer :
    GeneratedSerializer<DeviceExtensions> {
    /**
     * Built once, when the object initializes. The first argument is the serial name that formats
     * report for this type. Passing this as the owner lets the descriptor derive each element's
     * descriptor from childSerializers by index. 59 is the element count and must equal the number
     * of addElement calls below. Element indices follow addElement order, so reordering, inserting
     * or removing a line here shifts every index that deserialize, childSerializers and the
     * constructor call rely on.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "tech.jalvalor.cracklertbsdk.core.data.network.model.request.DeviceExtensions",
            this,
            59
        ).apply {
            // Index 0. Every element is added with isOptional = true, so a format may leave out
            // any key on input without the element counting as required. An absent element keeps
            // its placeholder in deserialize and leaves its bit clear in the presence masks.
            // Indices 0 to 14 carry non-null Int, Boolean, String or Float values.
            addElement("totalInternalMemory", isOptional = true)
            addElement("availableInternalMemory", isOptional = true)
            addElement("batteryLevel", isOptional = true)
            addElement("isBatterySaver", isOptional = true)
            addElement("isDarkMode", isOptional = true)
            // Index 5, the only non-null String element. deserialize reads it with
            // decodeStringElement, and an absent key leaves its placeholder in place.
            addElement("timeZone", isOptional = true)
            addElement("isVPN", isOptional = true)
            addElement("isSDCardAvl", isOptional = true)
            addElement("isBluetoothOn", isOptional = true)
            addElement("isWired", isOptional = true)
            // Index 10, an Int element, so its bit in seen1 is 1 shl 10, value 1024.
            addElement("memoryThreshold", isOptional = true)
            addElement("lowMemory", isOptional = true)
            addElement("isDebug", isOptional = true)
            addElement("impressionDepth", isOptional = true)
            // Index 14, the only Float element and the last non-null one. From index 15 on, every
            // element is a nullable String.
            addElement("adCTR", isOptional = true)
            // Index 15, the first nullable String element; its seen1 bit is 1 shl 15, value 32768.
            addElement("airplaneMode", isOptional = true)
            addElement("alwaysFinishActivities", isOptional = true)
            addElement("appIdleConstants", isOptional = true)
            addElement("appStandbyEnabled", isOptional = true)
            addElement("batteryStatsConstants", isOptional = true)
            // Indices 20 and 21 are two separate keys, dataRoaming1 and dataRoaming. Each has its
            // own local, serializer slot and constructor argument, so a value under one key never
            // fills the other.
            addElement("dataRoaming1", isOptional = true)
            addElement("dataRoaming", isOptional = true)
            addElement("defaultRestrictBackgroundData", isOptional = true)
            addElement("forceAllowOnExternal", isOptional = true)
            addElement("forceResizableActivities", isOptional = true)
            addElement("headsUpNotificationsEnabled", isOptional = true)
            addElement("lowPower", isOptional = true)
            addElement("mobileDataAlwaysOn", isOptional = true)
            addElement("ringerMode", isOptional = true)
            addElement("musicInWhiteList", isOptional = true)
            addElement("needTracking", isOptional = true)
            // Index 31, the last element tracked in the first presence mask. Its bit is 1 shl 31,
            // which is Int.MIN_VALUE, so seen1 turns negative once this key is read.
            addElement("nightDisplayForcedAutoModeAvailable", isOptional = true)
            // Index 32, the first element tracked in the second mask, at bit 32 - 32 = 0 of seen2.
            addElement("packageVerifierEnable", isOptional = true)
            addElement("passportAdStatus", isOptional = true)
            addElement("personalizedAdEnabled", isOptional = true)
            addElement("preferredNetworkMode", isOptional = true)
            addElement("setInstallLocation", isOptional = true)
            addElement("stayOnWhilePluggedIn", isOptional = true)
            addElement("sysUidCpuPower", isOptional = true)
            addElement("userAggregate", isOptional = true)
            addElement("wifiOn", isOptional = true)
            addElement("zenMode", isOptional = true)
            addElement("zramEnabled", isOptional = true)
            addElement("accelerometerRotation", isOptional = true)
            addElement("contrastAlpha", isOptional = true)
            addElement("darkModeEnable", isOptional = true)
            addElement("deviceLevelList", isOptional = true)
            addElement("dimScreen", isOptional = true)
            addElement("displayColorMode", isOptional = true)
            addElement("fontScale", isOptional = true)
            addElement("isSmallWindow", isOptional = true)
            addElement("screenAutoBrightnessAdj", isOptional = true)
            addElement("screenBrightness", isOptional = true)
            addElement("screenBrightnessMode", isOptional = true)
            addElement("screenGameMode", isOptional = true)
            addElement("screenOffTimeout", isOptional = true)
            addElement("systemLocales", isOptional = true)
            addElement("userRotation", isOptional = true)
            // Index 58, the last element. Its seen2 bit is 58 - 32 = 26, so the 27 elements from
            // 32 to 58 fill bits 0 to 26 of seen2.
            addElement("volumeMusic", isOptional = true)
        }

    /**
     * Returns one value serializer per element, in descriptor index order. Position i must
     * serialize the type that deserialize reads at index i and that the constructor accepts in
     * that slot. Positions 0 to 14 are the non-null Int, Boolean, String and Float serializers;
     * positions 15 to 58 are StringSerializer.nullable, matching the String? locals. A new array
     * is built on every call.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            IntSerializer,
            IntSerializer,
            IntSerializer,
            BooleanSerializer,
            BooleanSerializer,
            StringSerializer,
            BooleanSerializer,
            BooleanSerializer,
            BooleanSerializer,
            BooleanSerializer,
            IntSerializer,
            BooleanSerializer,
            BooleanSerializer,
            IntSerializer,
            FloatSerializer,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable
        )

    /**
     * Decodes one DeviceExtensions. It first sets every element to a placeholder. It then fills
     * the locals either in strict index order, when the decoder allows sequential reads, or by
     * looping over whatever indices the input holds. It records which indices were read in seen1
     * and seen2 and ends the structure before calling the constructor. An index outside 0 to 58
     * ends in UnknownFieldException; a missing key never throws here.
     */
    override fun deserialize(decoder: Decoder): DeviceExtensions {
        // Bit masks of the elements that were present: elements 0-31, then elements 32-58
        var seen1: Int = 0
        // Holds presence bits for indices 32 to 58 at bit position index minus 32; bits 27 to 31
        // are never set.
        var seen2: Int = 0
        // Placeholders for elements the input may leave out: 0, false, an empty String, 0f for the
        // Float and null for the String? elements. A local changes only when its index is decoded,
        // and the masks are the only record of which ones were.
        var totalInternalMemory: Int = 0
        var availableInternalMemory: Int = 0
        var batteryLevel: Int = 0
        var isBatterySaver: Boolean = false
        var isDarkMode: Boolean = false
        var timeZone: String = ""
        var isVPN: Boolean = false
        var isSDCardAvl: Boolean = false
        var isBluetoothOn: Boolean = false
        var isWired: Boolean = false
        var memoryThreshold: Int = 0
        var lowMemory: Boolean = false
        var isDebug: Boolean = false
        var impressionDepth: Int = 0
        // Float placeholder for index 14. When adCTR is absent, 0f reaches the constructor with
        // bit 14 of seen1, value 16384, still clear.
        var adCTR: Float = 0f
        // From here on each local is nullable and starts at null. A key that is absent and a key
        // that arrives holding null both yield null; only the mask bit, set in the second case,
        // tells them apart.
        var airplaneMode: String? = null
        var alwaysFinishActivities: String? = null
        var appIdleConstants: String? = null
        var appStandbyEnabled: String? = null
        var batteryStatsConstants: String? = null
        var dataRoaming1: String? = null
        var dataRoaming: String? = null
        var defaultRestrictBackgroundData: String? = null
        var forceAllowOnExternal: String? = null
        var forceResizableActivities: String? = null
        var headsUpNotificationsEnabled: String? = null
        var lowPower: String? = null
        var mobileDataAlwaysOn: String? = null
        var ringerMode: String? = null
        var musicInWhiteList: String? = null
        var needTracking: String? = null
        var nightDisplayForcedAutoModeAvailable: String? = null
        var packageVerifierEnable: String? = null
        var passportAdStatus: String? = null
        var personalizedAdEnabled: String? = null
        var preferredNetworkMode: String? = null
        var setInstallLocation: String? = null
        var stayOnWhilePluggedIn: String? = null
        var sysUidCpuPower: String? = null
        var userAggregate: String? = null
        var wifiOn: String? = null
        var zenMode: String? = null
        var zramEnabled: String? = null
        var accelerometerRotation: String? = null
        var contrastAlpha: String? = null
        var darkModeEnable: String? = null
        var deviceLevelList: String? = null
        var dimScreen: String? = null
        var displayColorMode: String? = null
        var fontScale: String? = null
        var isSmallWindow: String? = null
        var screenAutoBrightnessAdj: String? = null
        var screenBrightness: String? = null
        var screenBrightnessMode: String? = null
        var screenGameMode: String? = null
        var screenOffTimeout: String? = null
        var systemLocales: String? = null
        var userRotation: String? = null
        var volumeMusic: String? = null

        // Reads the descriptor property once into a local that shadows it. The initializer still
        // refers to the property because the local is not yet in scope, and every decode call
        // below then uses this same instance.
        val descriptor = descriptor
        // beginStructure returns a CompositeDecoder that apply makes the receiver. The element
        // reads, decodeElementIndex and endStructure inside all act on that one composite decoder
        // and must happen between its begin and end.
        decoder.beginStructure(descriptor).apply {
            // True only when the format promises that all elements come in declared index order
            // with none missing. This branch therefore reads indices 0 to 58 one after another
            // without asking decodeElementIndex. Skipping or reordering a read here would shift
            // every later value into the wrong field.
            if (decodeSequentially()) {
                // Index 0. In this branch each index is read exactly once, in order, matching the
                // element order in the descriptor.
                totalInternalMemory =
                    decodeIntElement(descriptor, 0)
                availableInternalMemory =
                    decodeIntElement(descriptor, 1)
                batteryLevel = decodeIntElement(descriptor, 2)
                isBatterySaver =
                    decodeBooleanElement(descriptor, 3)
                isDarkMode = decodeBooleanElement(descriptor, 4)
                // Index 5 is non-null, so it uses decodeStringElement rather than the nullable
                // call the String? elements take.
                timeZone = decodeStringElement(descriptor, 5)
                isVPN = decodeBooleanElement(descriptor, 6)
                isSDCardAvl = decodeBooleanElement(descriptor, 7)
                isBluetoothOn =
                    decodeBooleanElement(descriptor, 8)
                isWired = decodeBooleanElement(descriptor, 9)
                memoryThreshold =
                    decodeIntElement(descriptor, 10)
                lowMemory = decodeBooleanElement(descriptor, 11)
                isDebug = decodeBooleanElement(descriptor, 12)
                impressionDepth =
                    decodeIntElement(descriptor, 13)
                // Index 14 is read with decodeFloatElement, matching FloatSerializer at position
                // 14 of childSerializers.
                adCTR = decodeFloatElement(descriptor, 14)
                // Index 15. The previous value passed is null because, in sequential order, each
                // element is read only once and nothing earlier exists to hand on. The nullable
                // call lets the format yield null for this element.
                airplaneMode =
                    decodeNullableSerializableElement(
                        descriptor,
                        15,
                        StringSerializer,
                        null
                    )
                alwaysFinishActivities =
                    decodeNullableSerializableElement(
                        descriptor,
                        16,
                        StringSerializer,
                        null
                    )
                appIdleConstants =
                    decodeNullableSerializableElement(
                        descriptor,
                        17,
                        StringSerializer,
                        null
                    )
                appStandbyEnabled =
                    decodeNullableSerializableElement(
                        descriptor,
                        18,
                        StringSerializer,
                        null
                    )
                batteryStatsConstants =
                    decodeNullableSerializableElement(
                        descriptor,
                        19,
                        StringSerializer,
                        null
                    )
                dataRoaming1 =
                    decodeNullableSerializableElement(
                        descriptor,
                        20,
                        StringSerializer,
                        null
                    )
                dataRoaming =
                    decodeNullableSerializableElement(
                        descriptor,
                        21,
                        StringSerializer,
                        null
                    )
                defaultRestrictBackgroundData =
                    decodeNullableSerializableElement(
                        descriptor,
                        22,
                        StringSerializer,
                        null
                    )
                forceAllowOnExternal =
                    decodeNullableSerializableElement(
                        descriptor,
                        23,
                        StringSerializer,
                        null
                    )
                forceResizableActivities =
                    decodeNullableSerializableElement(
                        descriptor,
                        24,
                        StringSerializer,
                        null
                    )
                headsUpNotificationsEnabled =
                    decodeNullableSerializableElement(
                        descriptor,
                        25,
                        StringSerializer,
                        null
                    )
                lowPower =
                    decodeNullableSerializableElement(
                        descriptor,
                        26,
                        StringSerializer,
                        null
                    )
                mobileDataAlwaysOn =
                    decodeNullableSerializableElement(
                        descriptor,
                        27,
                        StringSerializer,
                        null
                    )
                ringerMode =
                    decodeNullableSerializableElement(
                        descriptor,
                        28,
                        StringSerializer,
                        null
                    )
                musicInWhiteList =
                    decodeNullableSerializableElement(
                        descriptor,
                        29,
                        StringSerializer,
                        null
                    )
                needTracking =
                    decodeNullableSerializableElement(
                        descriptor,
                        30,
                        StringSerializer,
                        null
                    )
                // Index 31, the last element whose presence is recorded in seen1.
                nightDisplayForcedAutoModeAvailable =
                    decodeNullableSerializableElement(
                        descriptor,
                        31,
                        StringSerializer,
                        null
                    )
                // Index 32, the first element whose presence is recorded in seen2.
                packageVerifierEnable =
                    decodeNullableSerializableElement(
                        descriptor,
                        32,
                        StringSerializer,
                        null
                    )
                passportAdStatus =
                    decodeNullableSerializableElement(
                        descriptor,
                        33,
                        StringSerializer,
                        null
                    )
                personalizedAdEnabled =
                    decodeNullableSerializableElement(
                        descriptor,
                        34,
                        StringSerializer,
                        null
                    )
                preferredNetworkMode =
                    decodeNullableSerializableElement(
                        descriptor,
                        35,
                        StringSerializer,
                        null
                    )
                setInstallLocation =
                    decodeNullableSerializableElement(
                        descriptor,
                        36,
                        StringSerializer,
                        null
                    )
                stayOnWhilePluggedIn =
                    decodeNullableSerializableElement(
                        descriptor,
                        37,
                        StringSerializer,
                        null
                    )
                sysUidCpuPower =
                    decodeNullableSerializableElement(
                        descriptor,
                        38,
                        StringSerializer,
                        null
                    )
                userAggregate =
                    decodeNullableSerializableElement(
                        descriptor,
                        39,
                        StringSerializer,
                        null
                    )
                wifiOn =
                    decodeNullableSerializableElement(
                        descriptor,
                        40,
                        StringSerializer,
                        null
                    )
                zenMode =
                    decodeNullableSerializableElement(
                        descriptor,
                        41,
                        StringSerializer,
                        null
                    )
                zramEnabled =
                    decodeNullableSerializableElement(
                        descriptor,
                        42,
                        StringSerializer,
                        null
                    )
                accelerometerRotation =
                    decodeNullableSerializableElement(
                        descriptor,
                        43,
                        StringSerializer,
                        null
                    )
                contrastAlpha =
                    decodeNullableSerializableElement(
                        descriptor,
                        44,
                        StringSerializer,
                        null
                    )
                darkModeEnable =
                    decodeNullableSerializableElement(
                        descriptor,
                        45,
                        StringSerializer,
                        null
                    )
                deviceLevelList =
                    decodeNullableSerializableElement(
                        descriptor,
                        46,
                        StringSerializer,
                        null
                    )
                dimScreen =
                    decodeNullableSerializableElement(
                        descriptor,
                        47,
                        StringSerializer,
                        null
                    )
                displayColorMode =
                    decodeNullableSerializableElement(
                        descriptor,
                        48,
                        StringSerializer,
                        null
                    )
                fontScale =
                    decodeNullableSerializableElement(
                        descriptor,
                        49,
                        StringSerializer,
                        null
                    )
                isSmallWindow =
                    decodeNullableSerializableElement(
                        descriptor,
                        50,
                        StringSerializer,
                        null
                    )
                screenAutoBrightnessAdj =
                    decodeNullableSerializableElement(
                        descriptor,
                        51,
                        StringSerializer,
                        null
                    )
                screenBrightness =
                    decodeNullableSerializableElement(
                        descriptor,
                        52,
                        StringSerializer,
                        null
                    )
                screenBrightnessMode =
                    decodeNullableSerializableElement(
                        descriptor,
                        53,
                        StringSerializer,
                        null
                    )
                screenGameMode =
                    decodeNullableSerializableElement(
                        descriptor,
                        54,
                        StringSerializer,
                        null
                    )
                screenOffTimeout =
                    decodeNullableSerializableElement(
                        descriptor,
                        55,
                        StringSerializer,
                        null
                    )
                systemLocales =
                    decodeNullableSerializableElement(
                        descriptor,
                        56,
                        StringSerializer,
                        null
                    )
                userRotation =
                    decodeNullableSerializableElement(
                        descriptor,
                        57,
                        StringSerializer,
                        null
                    )
                // Index 58, the last of the 59 reads; after this every local holds a decoded
                // value.
                volumeMusic =
                    decodeNullableSerializableElement(
                        descriptor,
                        58,
                        StringSerializer,
                        null
                    )
                // All 59 elements are present
                seen1 = -1
                // Sets bits 0 to 26, since 134217727 is 2^27 - 1: one bit for each of the 27
                // indices 32 to 58. seen1 = -1 above has all 32 bits set, for indices 0 to 31. If
                // elements are added after index 58, this constant has to become 2^(n - 32) - 1
                // for n elements.
                seen2 = 134217727
            } else {
                // Reads elements in whatever order the input gives them until the decoder returns
                // DECODE_DONE. Keys that never appear are never visited, so their locals keep
                // their placeholders and their mask bits stay clear.
                while (true) {
                    // Returns an index into the descriptor, DECODE_DONE at the end, or another
                    // negative code such as CompositeDecoder.UNKNOWN_NAME for a key the format did
                    // not skip. Any value outside 0 to 58 other than DECODE_DONE reaches the else
                    // branch and throws.
                    val index = decodeElementIndex(descriptor)
                    when (index) {
                        // break leaves the while loop itself, so the mask update after the when
                        // never runs with DECODE_DONE as the index.
                        CompositeDecoder.DECODE_DONE -> break
                        // Each branch reads the element with the call that matches its type in
                        // childSerializers. If a key appears twice, the later value overwrites the
                        // earlier one, and OR-ing the same bit again leaves the mask unchanged.
                        0 -> totalInternalMemory =
                            decodeIntElement(descriptor, 0)

                        1 -> availableInternalMemory =
                            decodeIntElement(descriptor, 1)

                        2 -> batteryLevel = decodeIntElement(
                            descriptor,
                            2
                        )

                        3 -> isBatterySaver =
                            decodeBooleanElement(descriptor, 3)

                        4 -> isDarkMode =
                            decodeBooleanElement(descriptor, 4)

                        // Index 5 reads the only non-null String. A repeated key replaces the
                        // value and, as in every branch, the update below sets bit 5 of seen1,
                        // value 32.
                        5 -> timeZone =
                            decodeStringElement(descriptor, 5)

                        6 -> isVPN = decodeBooleanElement(
                            descriptor,
                            6
                        )

                        7 -> isSDCardAvl =
                            decodeBooleanElement(descriptor, 7)

                        8 -> isBluetoothOn =
                            decodeBooleanElement(descriptor, 8)

                        9 -> isWired = decodeBooleanElement(
                            descriptor,
                            9
                        )

                        10 -> memoryThreshold =
                            decodeIntElement(descriptor, 10)

                        11 -> lowMemory =
                            decodeBooleanElement(descriptor, 11)

                        12 -> isDebug = decodeBooleanElement(
                            descriptor,
                            12
                        )

                        13 -> impressionDepth =
                            decodeIntElement(descriptor, 13)

                        // Index 14 reads the Float element; the mask update then sets bit 14 of
                        // seen1, value 16384.
                        14 -> adCTR = decodeFloatElement(
                            descriptor,
                            14
                        )

                        // Index 15. Unlike the sequential branch, each nullable element passes its
                        // current local as the previous value, so when a key appears more than
                        // once the decoder receives what was decoded before. After the read, the
                        // update below sets bit 15 of seen1, value 32768.
                        15 -> airplaneMode =
                            decodeNullableSerializableElement(
                                descriptor,
                                15,
                                StringSerializer,
                                airplaneMode
                            )

                        16 -> alwaysFinishActivities =
                            decodeNullableSerializableElement(
                                descriptor,
                                16,
                                StringSerializer,
                                alwaysFinishActivities
                            )

                        17 -> appIdleConstants =
                            decodeNullableSerializableElement(
                                descriptor,
                                17,
                                StringSerializer,
                                appIdleConstants
                            )

                        18 -> appStandbyEnabled =
                            decodeNullableSerializableElement(
                                descriptor,
                                18,
                                StringSerializer,
                                appStandbyEnabled
                            )

                        19 -> batteryStatsConstants =
                            decodeNullableSerializableElement(
                                descriptor,
                                19,
                                StringSerializer,
                                batteryStatsConstants
                            )

                        20 -> dataRoaming1 =
                            decodeNullableSerializableElement(
                                descriptor,
                                20,
                                StringSerializer,
                                dataRoaming1
                            )

                        21 -> dataRoaming =
                            decodeNullableSerializableElement(
                                descriptor,
                                21,
                                StringSerializer,
                                dataRoaming
                            )

                        22 -> defaultRestrictBackgroundData =
                            decodeNullableSerializableElement(
                                descriptor,
                                22,
                                StringSerializer,
                                defaultRestrictBackgroundData
                            )

                        23 -> forceAllowOnExternal =
                            decodeNullableSerializableElement(
                                descriptor,
                                23,
                                StringSerializer,
                                forceAllowOnExternal
                            )

                        24 -> forceResizableActivities =
                            decodeNullableSerializableElement(
                                descriptor,
                                24,
                                StringSerializer,
                                forceResizableActivities
                            )

                        25 -> headsUpNotificationsEnabled =
                            decodeNullableSerializableElement(
                                descriptor,
                                25,
                                StringSerializer,
                                headsUpNotificationsEnabled
                            )

                        26 -> lowPower =
                            decodeNullableSerializableElement(
                                descriptor,
                                26,
                                StringSerializer,
                                lowPower
                            )

                        27 -> mobileDataAlwaysOn =
                            decodeNullableSerializableElement(
                                descriptor,
                                27,
                                StringSerializer,
                                mobileDataAlwaysOn
                            )

                        28 -> ringerMode =
                            decodeNullableSerializableElement(
                                descriptor,
                                28,
                                StringSerializer,
                                ringerMode
                            )

                        29 -> musicInWhiteList =
                            decodeNullableSerializableElement(
                                descriptor,
                                29,
                                StringSerializer,
                                musicInWhiteList
                            )

                        30 -> needTracking =
                            decodeNullableSerializableElement(
                                descriptor,
                                30,
                                StringSerializer,
                                needTracking
                            )

                        // Index 31. After this read, the mask update sets 1 shl 31, Int.MIN_VALUE,
                        // in seen1.
                        31 -> nightDisplayForcedAutoModeAvailable =
                            decodeNullableSerializableElement(
                                descriptor,
                                31,
                                StringSerializer,
                                nightDisplayForcedAutoModeAvailable
                            )

                        // Index 32. The mask update takes its else path and sets bit 32 - 32 = 0
                        // of seen2. For example, wifiOn at index 40 sets bit 8 of seen2, value
                        // 256.
                        32 -> packageVerifierEnable =
                            decodeNullableSerializableElement(
                                descriptor,
                                32,
                                StringSerializer,
                                packageVerifierEnable
                            )

                        33 -> passportAdStatus =
                            decodeNullableSerializableElement(
                                descriptor,
                                33,
                                StringSerializer,
                                passportAdStatus
                            )

                        34 -> personalizedAdEnabled =
                            decodeNullableSerializableElement(
                                descriptor,
                                34,
                                StringSerializer,
                                personalizedAdEnabled
                            )

                        35 -> preferredNetworkMode =
                            decodeNullableSerializableElement(
                                descriptor,
                                35,
                                StringSerializer,
                                preferredNetworkMode
                            )

                        36 -> setInstallLocation =
                            decodeNullableSerializableElement(
                                descriptor,
                                36,
                                StringSerializer,
                                setInstallLocation
                            )

                        37 -> stayOnWhilePluggedIn =
                            decodeNullableSerializableElement(
                                descriptor,
                                37,
                                StringSerializer,
                                stayOnWhilePluggedIn
                            )

                        38 -> sysUidCpuPower =
                            decodeNullableSerializableElement(
                                descriptor,
                                38,
                                StringSerializer,
                                sysUidCpuPower
                            )

                        39 -> userAggregate =
                            decodeNullableSerializableElement(
                                descriptor,
                                39,
                                StringSerializer,
                                userAggregate
                            )

                        40 -> wifiOn = decodeNullableSerializableElement(
                            descriptor,
                            40,
                            StringSerializer,
                            wifiOn
                        )

                        41 -> zenMode = decodeNullableSerializableElement(
                            descriptor,
                            41,
                            StringSerializer,
                            zenMode
                        )

                        42 -> zramEnabled =
                            decodeNullableSerializableElement(
                                descriptor,
                                42,
                                StringSerializer,
                                zramEnabled
                            )

                        43 -> accelerometerRotation =
                            decodeNullableSerializableElement(
                                descriptor,
                                43,
                                StringSerializer,
                                accelerometerRotation
                            )

                        44 -> contrastAlpha =
                            decodeNullableSerializableElement(
                                descriptor,
                                44,
                                StringSerializer,
                                contrastAlpha
                            )

                        45 -> darkModeEnable =
                            decodeNullableSerializableElement(
                                descriptor,
                                45,
                                StringSerializer,
                                darkModeEnable
                            )

                        46 -> deviceLevelList =
                            decodeNullableSerializableElement(
                                descriptor,
                                46,
                                StringSerializer,
                                deviceLevelList
                            )

                        47 -> dimScreen =
                            decodeNullableSerializableElement(
                                descriptor,
                                47,
                                StringSerializer,
                                dimScreen
                            )

                        48 -> displayColorMode =
                            decodeNullableSerializableElement(
                                descriptor,
                                48,
                                StringSerializer,
                                displayColorMode
                            )

                        49 -> fontScale =
                            decodeNullableSerializableElement(
                                descriptor,
                                49,
                                StringSerializer,
                                fontScale
                            )

                        50 -> isSmallWindow =
                            decodeNullableSerializableElement(
                                descriptor,
                                50,
                                StringSerializer,
                                isSmallWindow
                            )

                        51 -> screenAutoBrightnessAdj =
                            decodeNullableSerializableElement(
                                descriptor,
                                51,
                                StringSerializer,
                                screenAutoBrightnessAdj
                            )

                        52 -> screenBrightness =
                            decodeNullableSerializableElement(
                                descriptor,
                                52,
                                StringSerializer,
                                screenBrightness
                            )

                        53 -> screenBrightnessMode =
                            decodeNullableSerializableElement(
                                descriptor,
                                53,
                                StringSerializer,
                                screenBrightnessMode
                            )

                        54 -> screenGameMode =
                            decodeNullableSerializableElement(
                                descriptor,
                                54,
                                StringSerializer,
                                screenGameMode
                            )

                        55 -> screenOffTimeout =
                            decodeNullableSerializableElement(
                                descriptor,
                                55,
                                StringSerializer,
                                screenOffTimeout
                            )

                        56 -> systemLocales =
                            decodeNullableSerializableElement(
                                descriptor,
                                56,
                                StringSerializer,
                                systemLocales
                            )

                        57 -> userRotation =
                            decodeNullableSerializableElement(
                                descriptor,
                                57,
                                StringSerializer,
                                userRotation
                            )

                        // Index 58, the highest accepted index; the mask update sets bit 26 of
                        // seen2, value 67108864. Any index above this falls through to the else
                        // branch.
                        58 -> volumeMusic =
                            decodeNullableSerializableElement(
                                descriptor,
                                58,
                                StringSerializer,
                                volumeMusic
                            )

                        else -> throw UnknownFieldException(index)
                    }
                    // Mark the decoded element as present
                    if (index < 32) seen1 = seen1 or (1 shl index) else seen2 = seen2 or (1 shl (index - 32))
                }
            }
            // Closes the composite decoder opened above; both branches reach it. It lets the
            // format finish reading the structure and must run before the result is built, so the
            // decoder is left past this object.
            endStructure(descriptor)
        }
        // Passes the presence masks first, then the 59 element values in descriptor index order,
        // then null for the constructor's final parameter. Arguments are positional, so this order
        // must match both the descriptor and the constructor. Placeholders for absent keys arrive
        // with their bits clear, and how they are treated is up to DeviceExtensions.
        return DeviceExtensions(
            seen1,
            seen2,
            totalInternalMemory,
            availableInternalMemory,
            batteryLevel,
            isBatterySaver,
            isDarkMode,
            timeZone,
            isVPN,
            isSDCardAvl,
            isBluetoothOn,
            isWired,
            memoryThreshold,
            lowMemory,
            isDebug,
            impressionDepth,
            adCTR,
            airplaneMode,
            alwaysFinishActivities,
            appIdleConstants,
            appStandbyEnabled,
            batteryStatsConstants,
            dataRoaming1,
            dataRoaming,
            defaultRestrictBackgroundData,
            forceAllowOnExternal,
            forceResizableActivities,
            headsUpNotificationsEnabled,
            lowPower,
            mobileDataAlwaysOn,
            ringerMode,
            musicInWhiteList,
            needTracking,
            nightDisplayForcedAutoModeAvailable,
            packageVerifierEnable,
            passportAdStatus,
            personalizedAdEnabled,
            preferredNetworkMode,
            setInstallLocation,
            stayOnWhilePluggedIn,
            sysUidCpuPower,
            userAggregate,
            wifiOn,
            zenMode,
            zramEnabled,
            accelerometerRotation,
            contrastAlpha,
            darkModeEnable,
            deviceLevelList,
            dimScreen,
            displayColorMode,
            fontScale,
            isSmallWindow,
            screenAutoBrightnessAdj,
            screenBrightness,
            screenBrightnessMode,
            screenGameMode,
            screenOffTimeout,
            systemLocales,
            userRotation,
            volumeMusic,
            null
        )
    }

    /**
     * Encodes value in three steps: it opens a structure for this descriptor, lets
     * DeviceExtensions.`write$Self` emit the elements into it, and closes the structure. Which
     * elements get written is decided by `write$Self`, not here.
     */
    override fun serialize(
        encoder: Encoder,
        value: DeviceExtensions
    ) {
        // The composite encoder returned by beginStructure becomes the receiver, so the this
        // passed to `write$Self` and the endStructure call both refer to it.
        encoder.beginStructure(descriptor).apply {
            // Receives the same descriptor the structure was begun with, since the element indices
            // given to the encoder are resolved against it.
            DeviceExtensions.`write$Self`(value, this, descriptor)
            // Closes the structure opened above, only after `write$Self` has returned with all its
            // elements written.
            endStructure(descriptor)
        }
    }

    /**
     * DeviceExtensions takes no type arguments, so the interface default, an empty array, is kept;
     * the descriptor reads it when it builds its type parameter descriptors.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()
}
