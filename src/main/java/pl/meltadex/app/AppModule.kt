package pl.meltadex.app

import org.koin.dsl.module

/**
 * What the app's classes resolve from Koin (KoinComponent.get / inject). Each part declares its own here.
 */
val appModule = module {
}
