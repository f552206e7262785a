package core

import android.content.Context
import android.graphics.Typeface
import com.daldadex.repository.KLWebClient

/**
 * What the application provides to the rest of the app: its context, web client and fonts.
 */
interface AppDependenciesProvider {
    fun provideContext(): Context
    fun provideWebClient(): KLWebClient
    fun provideFontMontserratBold(): Typeface
    fun provideFontIonIcons(): Typeface
    fun provideFontWorkSansSemiBold(): Typeface
    fun provideFontWorkSansRegular(): Typeface
    fun provideFontMontserratRegular(): Typeface
    fun provideFontMontserratLight(): Typeface
}
