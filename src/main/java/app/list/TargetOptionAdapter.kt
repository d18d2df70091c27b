package app.list

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import app.form.ActionClickListener
import app.target.TargetOption
import fr.calrevio.player.R
import kotlin.math.roundToInt

/**
 * One checkable row per target option, its text in the option's colour; a click reports the option.
 */
class TargetOptionAdapter(private val targets: List<TargetOption>, @JvmField val onOptionClick: (TargetOption) -> Unit)
    : RecyclerView.Adapter<TargetOptionAdapter.ViewHolder>() {

    class ViewHolder(val textView: CheckedTextView) : RecyclerView.ViewHolder(textView) {
        /** The colours from the layout, restored when an option's colour cannot be read */
        val defaultColors: ColorStateList = textView.textColors
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.target_option_row, parent, false)
        return ViewHolder(row.findViewById(R.id.target_option_text))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = targets[position]
        holder.textView.run {
            text = option.text
            val color = parseCssColor(option.color)
            if (color != null) setTextColor(color) else setTextColor(holder.defaultColors)
            isChecked = option.selected
            setOnClickListener(ActionClickListener(this@TargetOptionAdapter, option))
        }
    }

    override fun getItemCount(): Int = targets.size

    /**
     * Reads the "rgb(r, g, b)" or "rgba(r, g, b, a)" form that jQuery's css("color") gives;
     * null for anything else.
     */
    private fun parseCssColor(css: String): Int? {
        val match = CSS_COLOR.matchEntire(css.trim()) ?: return null
        val (r, g, b) = match.groupValues.subList(1, 4).map { it.toInt() }
        if (r > 255 || g > 255 || b > 255) return null
        val alphaText = match.groupValues[4]
        val alpha = if (alphaText.isEmpty()) 255 else {
            val fraction = alphaText.toFloatOrNull() ?: return null
            (fraction.coerceIn(0f, 1f) * 255).roundToInt()
        }
        return Color.argb(alpha, r, g, b)
    }

    private companion object {
        val CSS_COLOR = Regex("""rgba?\(\s*(\d{1,3})\s*,\s*(\d{1,3})\s*,\s*(\d{1,3})\s*(?:,\s*([0-9]*\.?[0-9]+)\s*)?\)""")
    }
}
