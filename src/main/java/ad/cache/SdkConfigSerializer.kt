/*
 * Converts an SdkConfig to and from any kotlinx.serialization format by describing it as a
 * structure of 66 required elements: 65 strings and one list at index 10. The descriptor in
 * serialDescriptor is built once and fixes each element's index and serial name. childSerializers
 * supplies the matching serializer for each index, and deserialize and serialize both address
 * elements only by those indices. Decoding reads elements either in fixed order or in whatever
 * order the format reports, collects them in locals, records which indices arrived in three Int
 * bit masks, and passes values and masks to an SdkConfig constructor. Encoding hands element
 * writing to SdkConfig.write$Self between beginStructure and endStructure.
 */
package ad.cache

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.SdkConfig

/**
 * The opt-in is required because GeneratedSerializer and PluginGeneratedSerialDescriptor are
 * marked with InternalSerializationApi in kotlinx.serialization.
 */
@OptIn(InternalSerializationApi::class)
object SdkConfigSerializer : GeneratedSerializer<SdkConfig> {

    @JvmField
    val serialDescriptor: PluginGeneratedSerialDescriptor = run {
        // This count must equal the number of addElement calls below (66), the size of the
        // childSerializers array, and one more than the highest index deserialize handles (65).
        // The descriptor sizes its element storage from this number, so a mismatch breaks index
        // lookups.
        val elementsCount = 66
        // The first argument is the serial name reported for the whole structure. Passing this
        // serializer links the descriptor back to childSerializers so it can resolve element
        // descriptors from it. Inside this run block, this refers to the enclosing object.
        val ret = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o2", this, elementsCount)
        // Each addElement call takes the next index in call order, so this one is index 0 with
        // serial name "1", and false marks the element as required. Reordering or inserting a call
        // shifts every later index and must be matched in childSerializers, deserialize and the
        // writer on SdkConfig.
        ret.addElement("1", false)
        ret.addElement("3", false)
        ret.addElement("4", false)
        ret.addElement("5", false)
        ret.addElement("6", false)
        ret.addElement("7", false)
        ret.addElement("8", false)
        ret.addElement("9", false)
        ret.addElement("10", false)
        ret.addElement("11", false)
        ret.addElement("12", false)
        ret.addElement("13", false)
        ret.addElement("14", false)
        ret.addElement("15", false)
        ret.addElement("16", false)
        ret.addElement("17", false)
        ret.addElement("18", false)
        ret.addElement("19", false)
        ret.addElement("20", false)
        ret.addElement("21", false)
        ret.addElement("22", false)
        ret.addElement("23", false)
        // The serial names are not contiguous. After "23" at index 21 comes "25" at index 22, so
        // from here on an element's name is its index plus three. Any code that maps names to
        // indices must read them from this list rather than compute them.
        ret.addElement("25", false)
        ret.addElement("26", false)
        ret.addElement("27", false)
        ret.addElement("28", false)
        ret.addElement("29", false)
        ret.addElement("30", false)
        ret.addElement("31", false)
        ret.addElement("32", false)
        ret.addElement("33", false)
        ret.addElement("34", false)
        ret.addElement("35", false)
        ret.addElement("36", false)
        ret.addElement("37", false)
        ret.addElement("38", false)
        ret.addElement("39", false)
        ret.addElement("40", false)
        ret.addElement("41", false)
        ret.addElement("42", false)
        ret.addElement("43", false)
        ret.addElement("44", false)
        ret.addElement("45", false)
        ret.addElement("46", false)
        ret.addElement("47", false)
        ret.addElement("48", false)
        ret.addElement("49", false)
        ret.addElement("50", false)
        ret.addElement("51", false)
        ret.addElement("52", false)
        ret.addElement("53", false)
        ret.addElement("54", false)
        ret.addElement("55", false)
        ret.addElement("56", false)
        ret.addElement("57", false)
        ret.addElement("58", false)
        ret.addElement("59", false)
        ret.addElement("60", false)
        ret.addElement("61", false)
        ret.addElement("62", false)
        ret.addElement("63", false)
        // There is another gap here: "63" sits at index 60 and "65" at index 61.
        ret.addElement("65", false)
        ret.addElement("66", false)
        // "68" is index 63, the last element tracked in the second decoding mask. The remaining
        // names "69" and "70" are indices 64 and 65, which the third mask tracks.
        ret.addElement("68", false)
        ret.addElement("69", false)
        ret.addElement("70", false)

        // ret is the result of the run block, so it is assigned to serialDescriptor only after all
        // 66 elements have been added.
        ret
    }

    /**
     * This returns the one shared descriptor. The framework, deserialize and serialize all use
     * this instance, so element indices match between reading and writing.
     */
    override val descriptor: SerialDescriptor get() {
        return serialDescriptor
    }

    /**
     * Array position i must hold the serializer for element index i, because the descriptor takes
     * element descriptors from this array. A wrong order would make element 10 look like a string.
     * A fresh array and list serializer are built on every call.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // The list's items go through SevenStringSerializer. deserialize builds the same
        // ListSerializer, so describing and reading element 10 agree.
        val listSerializer = ListSerializer(SevenStringSerializer)
        // One String serializer instance is reused for all 65 string slots.
        val stringSerializer = String.serializer()
        // Element 10 is a list, every other element is a string
        return arrayOf<KSerializer<*>>(
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            listSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer
        )
    }

    /**
     * Rebuilds an SdkConfig from a structure laid out by the descriptor. Values land in nullable
     * locals indexed like the descriptor, and seen0..seen2 record which indices were present: bit
     * i of seen0 covers indices 0-31, bit i-32 of seen1 covers 32-63, and bit i-64 of seen2 covers
     * 64-65. For example, index 40 sets bit 8 of seen1, value 256. An index outside 0-65 throws
     * UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): SdkConfig {
        // The three masks start empty. An absent element leaves its bit at 0 and its local at
        // null, and both reach the constructor unchanged.
        var seen0 = 0
        var seen1 = 0
        var seen2 = 0
        // The locals element0..element65 follow descriptor indices, not serial names; for example,
        // element0 holds the value named "1" and element10 the value named "12".
        var element0: String? = null
        var element1: String? = null
        var element2: String? = null
        var element3: String? = null
        var element4: String? = null
        var element5: String? = null
        var element6: String? = null
        var element7: String? = null
        var element8: String? = null
        var element9: String? = null
        // Only index 10 holds a list. It stays typed as List<*> here and is cast at the call to
        // SdkConfig.
        var element10: List<*>? = null
        var element11: String? = null
        var element12: String? = null
        var element13: String? = null
        var element14: String? = null
        var element15: String? = null
        var element16: String? = null
        var element17: String? = null
        var element18: String? = null
        var element19: String? = null
        var element20: String? = null
        var element21: String? = null
        var element22: String? = null
        var element23: String? = null
        var element24: String? = null
        var element25: String? = null
        var element26: String? = null
        var element27: String? = null
        var element28: String? = null
        var element29: String? = null
        var element30: String? = null
        var element31: String? = null
        var element32: String? = null
        var element33: String? = null
        var element34: String? = null
        var element35: String? = null
        var element36: String? = null
        var element37: String? = null
        var element38: String? = null
        var element39: String? = null
        var element40: String? = null
        var element41: String? = null
        var element42: String? = null
        var element43: String? = null
        var element44: String? = null
        var element45: String? = null
        var element46: String? = null
        var element47: String? = null
        var element48: String? = null
        var element49: String? = null
        var element50: String? = null
        var element51: String? = null
        var element52: String? = null
        var element53: String? = null
        var element54: String? = null
        var element55: String? = null
        var element56: String? = null
        var element57: String? = null
        var element58: String? = null
        var element59: String? = null
        var element60: String? = null
        var element61: String? = null
        var element62: String? = null
        var element63: String? = null
        var element64: String? = null
        var element65: String? = null
        // beginStructure opens the composite read. Every decode below passes the same descriptor
        // and must finish before endStructure.
        val input = decoder.beginStructure(descriptor)
        // When the format says it will deliver every element in descriptor order, each index is
        // read exactly once without asking decodeElementIndex. On this path no element can be
        // missing or repeated.
        if (input.decodeSequentially()) {
            // Reading goes strictly from index 0 to 65, so the order of these calls must follow
            // the descriptor.
            element0 = input.decodeStringElement(descriptor, 0)
            element1 = input.decodeStringElement(descriptor, 1)
            element2 = input.decodeStringElement(descriptor, 2)
            element3 = input.decodeStringElement(descriptor, 3)
            element4 = input.decodeStringElement(descriptor, 4)
            element5 = input.decodeStringElement(descriptor, 5)
            element6 = input.decodeStringElement(descriptor, 6)
            element7 = input.decodeStringElement(descriptor, 7)
            element8 = input.decodeStringElement(descriptor, 8)
            element9 = input.decodeStringElement(descriptor, 9)
            // null is passed as the previous value because nothing has been read for this slot
            // yet.
            element10 = input.decodeSerializableElement(descriptor, 10, ListSerializer(SevenStringSerializer), null)
            element11 = input.decodeStringElement(descriptor, 11)
            element12 = input.decodeStringElement(descriptor, 12)
            element13 = input.decodeStringElement(descriptor, 13)
            element14 = input.decodeStringElement(descriptor, 14)
            element15 = input.decodeStringElement(descriptor, 15)
            element16 = input.decodeStringElement(descriptor, 16)
            element17 = input.decodeStringElement(descriptor, 17)
            element18 = input.decodeStringElement(descriptor, 18)
            element19 = input.decodeStringElement(descriptor, 19)
            element20 = input.decodeStringElement(descriptor, 20)
            element21 = input.decodeStringElement(descriptor, 21)
            element22 = input.decodeStringElement(descriptor, 22)
            element23 = input.decodeStringElement(descriptor, 23)
            element24 = input.decodeStringElement(descriptor, 24)
            element25 = input.decodeStringElement(descriptor, 25)
            element26 = input.decodeStringElement(descriptor, 26)
            element27 = input.decodeStringElement(descriptor, 27)
            element28 = input.decodeStringElement(descriptor, 28)
            element29 = input.decodeStringElement(descriptor, 29)
            element30 = input.decodeStringElement(descriptor, 30)
            element31 = input.decodeStringElement(descriptor, 31)
            element32 = input.decodeStringElement(descriptor, 32)
            element33 = input.decodeStringElement(descriptor, 33)
            element34 = input.decodeStringElement(descriptor, 34)
            element35 = input.decodeStringElement(descriptor, 35)
            element36 = input.decodeStringElement(descriptor, 36)
            element37 = input.decodeStringElement(descriptor, 37)
            element38 = input.decodeStringElement(descriptor, 38)
            element39 = input.decodeStringElement(descriptor, 39)
            element40 = input.decodeStringElement(descriptor, 40)
            element41 = input.decodeStringElement(descriptor, 41)
            element42 = input.decodeStringElement(descriptor, 42)
            element43 = input.decodeStringElement(descriptor, 43)
            element44 = input.decodeStringElement(descriptor, 44)
            element45 = input.decodeStringElement(descriptor, 45)
            element46 = input.decodeStringElement(descriptor, 46)
            element47 = input.decodeStringElement(descriptor, 47)
            element48 = input.decodeStringElement(descriptor, 48)
            element49 = input.decodeStringElement(descriptor, 49)
            element50 = input.decodeStringElement(descriptor, 50)
            element51 = input.decodeStringElement(descriptor, 51)
            element52 = input.decodeStringElement(descriptor, 52)
            element53 = input.decodeStringElement(descriptor, 53)
            element54 = input.decodeStringElement(descriptor, 54)
            element55 = input.decodeStringElement(descriptor, 55)
            element56 = input.decodeStringElement(descriptor, 56)
            element57 = input.decodeStringElement(descriptor, 57)
            element58 = input.decodeStringElement(descriptor, 58)
            element59 = input.decodeStringElement(descriptor, 59)
            element60 = input.decodeStringElement(descriptor, 60)
            element61 = input.decodeStringElement(descriptor, 61)
            element62 = input.decodeStringElement(descriptor, 62)
            element63 = input.decodeStringElement(descriptor, 63)
            element64 = input.decodeStringElement(descriptor, 64)
            element65 = input.decodeStringElement(descriptor, 65)
            // Every element has been read, so every bit is set. -1 has all 32 bits on, covering
            // indices 0-63 across seen0 and seen1.
            seen0 = -1
            seen1 = -1
            // Only indices 64 and 65 live in seen2, so 3 (binary 11) marks both as present.
            seen2 = 3
        } else {
            // Otherwise the format picks the order and may skip or repeat elements. Indices are
            // therefore taken one at a time until the format reports that the structure is done.
            var decoding = true
            // These masks are built during the loop and copied to seen0..seen2 only after it ends.
            var mask0 = 0
            var mask1 = 0
            var mask2 = 0
            while (decoding) {
                // decodeElementIndex returns the next element index present in the input, or -1
                // once no elements remain, which ends the loop.
                val i = input.decodeElementIndex(descriptor)
                when (i) {
                    -1 -> decoding = false
                    // Each branch reads the value for its index and sets that index's bit with or.
                    // A repeated index overwrites the earlier value and leaves the bit unchanged.
                    0 -> {
                        element0 = input.decodeStringElement(descriptor, 0)
                        // Value 1 is bit 0 of mask0 and marks index 0. Any index k below 32 uses 2
                        // to the power k, for example 1024 for index 10.
                        mask0 = mask0 or 1
                    }
                    1 -> {
                        element1 = input.decodeStringElement(descriptor, 1)
                        mask0 = mask0 or 2
                    }
                    2 -> {
                        element2 = input.decodeStringElement(descriptor, 2)
                        mask0 = mask0 or 4
                    }
                    3 -> {
                        element3 = input.decodeStringElement(descriptor, 3)
                        mask0 = mask0 or 8
                    }
                    4 -> {
                        element4 = input.decodeStringElement(descriptor, 4)
                        mask0 = mask0 or 16
                    }
                    5 -> {
                        element5 = input.decodeStringElement(descriptor, 5)
                        mask0 = mask0 or 32
                    }
                    6 -> {
                        element6 = input.decodeStringElement(descriptor, 6)
                        mask0 = mask0 or 64
                    }
                    7 -> {
                        element7 = input.decodeStringElement(descriptor, 7)
                        mask0 = mask0 or 128
                    }
                    8 -> {
                        element8 = input.decodeStringElement(descriptor, 8)
                        mask0 = mask0 or 256
                    }
                    9 -> {
                        element9 = input.decodeStringElement(descriptor, 9)
                        mask0 = mask0 or 512
                    }
                    10 -> {
                        // The current list, null the first time, is passed back as the previous
                        // value, so a repeated index 10 gives the list serializer what was already
                        // read.
                        element10 = input.decodeSerializableElement(descriptor, 10, ListSerializer(SevenStringSerializer), element10)
                        mask0 = mask0 or 1024
                    }
                    11 -> {
                        element11 = input.decodeStringElement(descriptor, 11)
                        mask0 = mask0 or 2048
                    }
                    12 -> {
                        element12 = input.decodeStringElement(descriptor, 12)
                        mask0 = mask0 or 4096
                    }
                    13 -> {
                        element13 = input.decodeStringElement(descriptor, 13)
                        mask0 = mask0 or 8192
                    }
                    14 -> {
                        element14 = input.decodeStringElement(descriptor, 14)
                        mask0 = mask0 or 16384
                    }
                    15 -> {
                        element15 = input.decodeStringElement(descriptor, 15)
                        mask0 = mask0 or 32768
                    }
                    16 -> {
                        element16 = input.decodeStringElement(descriptor, 16)
                        mask0 = mask0 or 65536
                    }
                    17 -> {
                        element17 = input.decodeStringElement(descriptor, 17)
                        mask0 = mask0 or 131072
                    }
                    18 -> {
                        element18 = input.decodeStringElement(descriptor, 18)
                        mask0 = mask0 or 262144
                    }
                    19 -> {
                        element19 = input.decodeStringElement(descriptor, 19)
                        mask0 = mask0 or 524288
                    }
                    20 -> {
                        element20 = input.decodeStringElement(descriptor, 20)
                        mask0 = mask0 or 1048576
                    }
                    21 -> {
                        element21 = input.decodeStringElement(descriptor, 21)
                        mask0 = mask0 or 2097152
                    }
                    22 -> {
                        element22 = input.decodeStringElement(descriptor, 22)
                        mask0 = mask0 or 4194304
                    }
                    23 -> {
                        element23 = input.decodeStringElement(descriptor, 23)
                        mask0 = mask0 or 8388608
                    }
                    24 -> {
                        element24 = input.decodeStringElement(descriptor, 24)
                        mask0 = mask0 or 16777216
                    }
                    25 -> {
                        element25 = input.decodeStringElement(descriptor, 25)
                        mask0 = mask0 or 33554432
                    }
                    26 -> {
                        element26 = input.decodeStringElement(descriptor, 26)
                        mask0 = mask0 or 67108864
                    }
                    27 -> {
                        element27 = input.decodeStringElement(descriptor, 27)
                        mask0 = mask0 or 134217728
                    }
                    28 -> {
                        element28 = input.decodeStringElement(descriptor, 28)
                        mask0 = mask0 or 268435456
                    }
                    29 -> {
                        element29 = input.decodeStringElement(descriptor, 29)
                        mask0 = mask0 or 536870912
                    }
                    30 -> {
                        element30 = input.decodeStringElement(descriptor, 30)
                        mask0 = mask0 or 1073741824
                    }
                    31 -> {
                        element31 = input.decodeStringElement(descriptor, 31)
                        // 2147483648 is one past Int.MAX_VALUE, so the literal is a Long. toInt()
                        // wraps it to Int.MIN_VALUE, the sign bit, which is bit 31 and stands for
                        // index 31.
                        mask0 = mask0 or 2147483648.toInt()
                    }
                    32 -> {
                        element32 = input.decodeStringElement(descriptor, 32)
                        // From index 32 on, bits restart at 1 in mask1: index 32 is bit 0, index
                        // 33 is bit 1, and so on up to index 63.
                        mask1 = mask1 or 1
                    }
                    33 -> {
                        element33 = input.decodeStringElement(descriptor, 33)
                        mask1 = mask1 or 2
                    }
                    34 -> {
                        element34 = input.decodeStringElement(descriptor, 34)
                        mask1 = mask1 or 4
                    }
                    35 -> {
                        element35 = input.decodeStringElement(descriptor, 35)
                        mask1 = mask1 or 8
                    }
                    36 -> {
                        element36 = input.decodeStringElement(descriptor, 36)
                        mask1 = mask1 or 16
                    }
                    37 -> {
                        element37 = input.decodeStringElement(descriptor, 37)
                        mask1 = mask1 or 32
                    }
                    38 -> {
                        element38 = input.decodeStringElement(descriptor, 38)
                        mask1 = mask1 or 64
                    }
                    39 -> {
                        element39 = input.decodeStringElement(descriptor, 39)
                        mask1 = mask1 or 128
                    }
                    40 -> {
                        element40 = input.decodeStringElement(descriptor, 40)
                        mask1 = mask1 or 256
                    }
                    41 -> {
                        element41 = input.decodeStringElement(descriptor, 41)
                        mask1 = mask1 or 512
                    }
                    42 -> {
                        element42 = input.decodeStringElement(descriptor, 42)
                        mask1 = mask1 or 1024
                    }
                    43 -> {
                        element43 = input.decodeStringElement(descriptor, 43)
                        mask1 = mask1 or 2048
                    }
                    44 -> {
                        element44 = input.decodeStringElement(descriptor, 44)
                        mask1 = mask1 or 4096
                    }
                    45 -> {
                        element45 = input.decodeStringElement(descriptor, 45)
                        mask1 = mask1 or 8192
                    }
                    46 -> {
                        element46 = input.decodeStringElement(descriptor, 46)
                        mask1 = mask1 or 16384
                    }
                    47 -> {
                        element47 = input.decodeStringElement(descriptor, 47)
                        mask1 = mask1 or 32768
                    }
                    48 -> {
                        element48 = input.decodeStringElement(descriptor, 48)
                        mask1 = mask1 or 65536
                    }
                    49 -> {
                        element49 = input.decodeStringElement(descriptor, 49)
                        mask1 = mask1 or 131072
                    }
                    50 -> {
                        element50 = input.decodeStringElement(descriptor, 50)
                        mask1 = mask1 or 262144
                    }
                    51 -> {
                        element51 = input.decodeStringElement(descriptor, 51)
                        mask1 = mask1 or 524288
                    }
                    52 -> {
                        element52 = input.decodeStringElement(descriptor, 52)
                        mask1 = mask1 or 1048576
                    }
                    53 -> {
                        element53 = input.decodeStringElement(descriptor, 53)
                        mask1 = mask1 or 2097152
                    }
                    54 -> {
                        element54 = input.decodeStringElement(descriptor, 54)
                        mask1 = mask1 or 4194304
                    }
                    55 -> {
                        element55 = input.decodeStringElement(descriptor, 55)
                        mask1 = mask1 or 8388608
                    }
                    56 -> {
                        element56 = input.decodeStringElement(descriptor, 56)
                        mask1 = mask1 or 16777216
                    }
                    57 -> {
                        element57 = input.decodeStringElement(descriptor, 57)
                        mask1 = mask1 or 33554432
                    }
                    58 -> {
                        element58 = input.decodeStringElement(descriptor, 58)
                        mask1 = mask1 or 67108864
                    }
                    59 -> {
                        element59 = input.decodeStringElement(descriptor, 59)
                        mask1 = mask1 or 134217728
                    }
                    60 -> {
                        element60 = input.decodeStringElement(descriptor, 60)
                        mask1 = mask1 or 268435456
                    }
                    61 -> {
                        element61 = input.decodeStringElement(descriptor, 61)
                        mask1 = mask1 or 536870912
                    }
                    62 -> {
                        element62 = input.decodeStringElement(descriptor, 62)
                        mask1 = mask1 or 1073741824
                    }
                    63 -> {
                        element63 = input.decodeStringElement(descriptor, 63)
                        // This is the same wrap as for index 31: the sign bit of mask1 marks index
                        // 63.
                        mask1 = mask1 or 2147483648.toInt()
                    }
                    64 -> {
                        element64 = input.decodeStringElement(descriptor, 64)
                        // mask2 holds only the last two indices: value 1 for index 64 and value 2
                        // for index 65.
                        mask2 = mask2 or 1
                    }
                    65 -> {
                        element65 = input.decodeStringElement(descriptor, 65)
                        mask2 = mask2 or 2
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
            // The masks are published only here, so seen0..seen2 hold exactly the indices the loop
            // read.
            seen0 = mask0
            seen1 = mask1
            seen2 = mask2
        }
        // endStructure closes the composite read opened by beginStructure. It runs after either
        // branch and must come after the last element read.
        input.endStructure(descriptor)
        // The suppression covers the cast of element10 to List<Nothing>?. Generic types are erased
        // on the JVM, so the cast changes only the static type and never checks the items. The
        // constructor receives the three masks first, then element0..element65 in index order,
        // then a final null.
        @Suppress("UNCHECKED_CAST")
        return SdkConfig(seen0, seen1, seen2, element0, element1, element2, element3, element4, element5, element6, element7, element8, element9, element10 as List<Nothing>?, element11, element12, element13, element14, element15, element16, element17, element18, element19, element20, element21, element22, element23, element24, element25, element26, element27, element28, element29, element30, element31, element32, element33, element34, element35, element36, element37, element38, element39, element40, element41, element42, element43, element44, element45, element46, element47, element48, element49, element50, element51, element52, element53, element54, element55, element56, element57, element58, element59, element60, element61, element62, element63, element64, element65, null)
    }

    /**
     * Writes value as a structure using the same descriptor that deserialize reads, so the indices
     * written here are the ones decoded above.
     */
    override fun serialize(encoder: Encoder, value: SdkConfig) {
        // beginStructure opens the composite write that write$Self then fills.
        val output = encoder.beginStructure(descriptor)
        // SdkConfig.write$Self puts the elements into output by descriptor index; this serializer
        // writes no element itself.
        SdkConfig.`write$Self`(value, output, descriptor)
        // endStructure closes the structure only after every element has been written. Reversing
        // these calls would give the format elements after the structure had ended.
        output.endStructure(descriptor)
    }
}
