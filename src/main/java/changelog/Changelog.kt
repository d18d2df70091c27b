/*
 * Keeps the release notes as pairs of version name and note list, newest first, and turns the
 * notes of one version into text rows: addContent inflates one changelog line per note and appends
 * it to the container it is given, in list order.
 */
package changelog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import fr.calrevio.player.R

/**
 * The release notes shown by the changelog dialogs, newest version first.
 */
object Changelog {
    /**
     * Each pair is a version name and its notes in display order, so a new release goes at the
     * head of this list.
     */
    val Versions: List<Pair<String, List<String>>> = listOf(
            "2.0.7" to listOf(
                    "Rappel du prochain tour par notification, autant d'heures ou de minutes avant que souhaité",
                    "Un appui sur la notification ouvre le jeu et reconnecte",
                    "Journal des événements consultable depuis le menu, triable et effaçable"
            ),
            "2.0.6" to listOf(
                    "Choix de la cible dans une fenêtre adaptée au téléphone",
                    "Réglages pour adapter la page de jeu : affichage smartphone, déplacements et rosette"
            ),
            "2.0.5" to listOf(
                    "Nouveau menu latéral pour accéder à toutes les pages du jeu",
                    "Pastilles de notification pour le profil, la messagerie et la compagnie"
            )
    )

    /**
     * Adds one line per note to viewGroup.
     */
    fun addContent(inflater: LayoutInflater, viewGroup: ViewGroup, notes: List<String>) {
        for (note in notes) {
            // The line is inflated against viewGroup for its layout parameters but not attached,
            // so the addView below adds each line exactly once and in note order. An empty notes
            // list adds nothing.
            val line = inflater.inflate(R.layout.changelog_line, viewGroup, false) as TextView
            line.text = note
            viewGroup.addView(line)
        }
    }
}
