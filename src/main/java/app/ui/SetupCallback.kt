/*
 * Implements a family of one-argument callbacks chosen by kind. Each kind casts its argument to
 * the type it expects, and a wrong type fails at that cast. The kinds cover setup status checks
 * and settings launchers on a SetupActivity, formatting of map entries and family plans, markdown
 * list-item helpers, plain-text extraction from blocks, and Morse encoding. Kind 19 creates more
 * SetupCallback instances (kinds 20 to 22) as joinToString transforms, so those kinds must stay in
 * step with the block types it handles.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import app.core.Block
import app.core.BulletList
import app.core.Checklist
import app.core.FamilyLinkCodec
import app.core.FamilyPlan
import app.core.Heading
import app.core.Image
import app.core.InlineText
import app.core.MarkdownParser
import app.core.Note
import app.core.NumberedList
import app.core.Paragraph
import app.core.Warning
import app.core.MorseCodeKt.morseTable
import app.valnolio.SetupActivity

class SetupCallback(val kind: Int) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            // Status kinds 0, 7 and 12 negate their reading before calling createStatusPair, while
            // kind 11 passes its reading unchanged. Here the value is true when this app is not
            // the default home launcher.
            0 -> (arg as SetupActivity).createStatusPair(!(arg as SetupActivity).isHomeLauncherDefault())

            1 -> {
                (arg as SetupActivity).openSettingsScreen(
                        Settings.ACTION_HOME_SETTINGS, Settings.ACTION_SETTINGS)
                Unit
            }

            2 -> {
                (arg as SetupActivity).openSettingsScreen(
                        Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS)
                Unit
            }

            // Kinds 3, 5 and 9 do nothing and return null.
            3 -> null

            4 -> {
                (arg as SetupActivity).openSettingsScreen(Settings.ACTION_DISPLAY_SETTINGS)
                Unit
            }

            5 -> null

            6 -> {
                (arg as SetupActivity).openSettingsScreen(Settings.ACTION_DISPLAY_SETTINGS)
                Unit
            }

            7 -> (arg as SetupActivity).createStatusPair(
                    !((arg as SetupActivity).getSystemService(Context.POWER_SERVICE) as PowerManager)
                            .isPowerSaveMode)

            8 -> {
                // openSettingsScreen gets the specific screen first and a broader one second. The
                // battery saver action is used only from API 22, and older devices get only the
                // power usage summary.
                if (Build.VERSION.SDK_INT >= 22) {
                    (arg as SetupActivity).openSettingsScreen(
                            Settings.ACTION_BATTERY_SAVER_SETTINGS, Intent.ACTION_POWER_USAGE_SUMMARY)
                } else {
                    (arg as SetupActivity).openSettingsScreen(Intent.ACTION_POWER_USAGE_SUMMARY)
                }
                Unit
            }

            9 -> null

            10 -> {
                (arg as SetupActivity).openSettingsScreen(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                Unit
            }

            // A missing setting reads as 0, and only the value 1 counts as airplane mode on.
            11 -> (arg as SetupActivity).createStatusPair(
                    Settings.Global.getInt(
                        (arg as SetupActivity).contentResolver,
                        Settings.Global.AIRPLANE_MODE_ON,
                        0) == 1)

            12 -> (arg as SetupActivity).createStatusPair(!run {
                // LocationManager.isLocationEnabled needs API 28. Below that, any LOCATION_MODE
                // other than 0 (off) counts as enabled. Either result is then negated.
                if (Build.VERSION.SDK_INT >= 28) {
                    val lm = (arg as SetupActivity).getSystemService(
                        Context.LOCATION_SERVICE) as LocationManager
                    lm.isLocationEnabled
                } else {
                    @Suppress("DEPRECATION")
                    Settings.Secure.getInt(
                        (arg as SetupActivity).contentResolver,
                        Settings.Secure.LOCATION_MODE,
                        0) != 0
                }
            })

            // as binds tighter than +, so the value is cast before the strings are joined. An
            // entry 'K' to "V" gives "K   V", with three spaces.
            13 -> ((arg as Map.Entry<*, *>).key as Char).toString() + "   " + (arg as Map.Entry<*, *>).value as String

            // The key and the value are escaped separately, then joined with '='.
            14 -> FamilyLinkCodec.escapeField((arg as Map.Entry<*, *>).key as String).toString() + "=" +
                    FamilyLinkCodec.escapeField((arg as Map.Entry<*, *>).value as String)

            15 -> FamilyLinkCodec.encodeFamilyLink(arg as FamilyPlan)

            // Drops a two-character prefix, so "- item" becomes "item". Strings shorter than two
            // characters throw.
            16 -> (arg as String).substring(2)

            17 -> MarkdownParser.orderedItemPattern.containsMatchIn(arg as String)

            18 -> MarkdownParser.orderedItemPattern.replaceFirst(arg as String, "")

            // Plain text of a markdown block
            19 -> when (val block = (arg as Block)) {
                is Heading -> MarkdownParser.plainText(block.text)
                is Paragraph -> MarkdownParser.plainText(block.text)
                is Note -> MarkdownParser.plainText(block.text)
                is Warning -> MarkdownParser.plainText(block.text)
                is BulletList -> block.items.joinToString(
                        "\n", transform = SetupCallback(20) as (Any?) -> CharSequence)
                is NumberedList -> block.items.joinToString(
                        "\n", transform = SetupCallback(21) as (Any?) -> CharSequence)
                is Checklist -> block.items.joinToString(
                        "\n", transform = SetupCallback(22) as (Any?) -> CharSequence)
                is Image -> block.caption
                else -> throw NoWhenBranchMatchedException()
            }

            // Kinds 20, 21 and 22 behave the same. Kind 19 uses them to turn bullet, numbered and
            // checklist items into plain text, one item per line.
            20 -> MarkdownParser.plainText(arg as List<InlineText>)

            21 -> MarkdownParser.plainText(arg as List<InlineText>)

            22 -> MarkdownParser.plainText(arg as List<InlineText>)

            23 -> (arg as InlineText).text

            // Morse code of a word, one symbol group per character
            24 -> run {
                val word = (arg as String)
                val dest = ArrayList<String>(word.length)
                var index = 0
                while (index < word.length) {
                    // getValue throws NoSuchElementException for any character missing from
                    // morseTable, and the lookup matches the exact character. The codes are joined
                    // with single spaces, so a two-letter word gives "codeA codeB" and an empty
                    // word gives an empty string.
                    dest.add(morseTable.getValue(word[index]) as String)
                    ++index
                }
                dest
            }.joinToString(" ")

            else -> (arg as String) + "*"
        }
    }
}
