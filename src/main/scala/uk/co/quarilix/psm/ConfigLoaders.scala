/*
 * Each loader reads the configuration block at the key being loaded and builds one Silhouette
 * settings class from it, letting absent optional keys fall back to the library's own defaults.
 * The loaders are implicit, so a call such as configuration.get[OAuth2Settings](path) finds them
 * once ConfigLoaders._ is imported.
 */
package uk.co.quarilix.psm

import com.mohiva.play.silhouette.crypto.{JcaCrypterSettings, JcaSignerSettings}
import com.mohiva.play.silhouette.impl.authenticators.CookieAuthenticatorSettings
import com.mohiva.play.silhouette.impl.providers.OAuth2Settings
import play.api.mvc.Cookie
import play.api.{ConfigLoader, Configuration}

import scala.concurrent.duration.FiniteDuration

/**
 * Reads Silhouette's settings from a configuration object whose keys are the settings' field names.
 */
object ConfigLoaders {

  /**
   * ConfigLoader.configurationLoader yields the value at the path as a sub-Configuration, and read
   * then picks the fields out of it.
   */
  private def loader[A](read: Configuration => A): ConfigLoader[A] = ConfigLoader.configurationLoader.map(read)

  implicit val jcaSignerSettingsLoader: ConfigLoader[JcaSignerSettings] = loader { c =>
    // The default pepper comes from a settings instance built with an empty key, so it follows the
    // library's default rather than repeating it here.
    JcaSignerSettings(c.get[String]("key"), c.getOptional[String]("pepper").getOrElse(JcaSignerSettings("").pepper))
  }

  implicit val jcaCrypterSettingsLoader: ConfigLoader[JcaCrypterSettings] = loader(c => JcaCrypterSettings(c.get[String]("key")))

  implicit val oauth2SettingsLoader: ConfigLoader[OAuth2Settings] = loader { c =>
    // Absent map keys give empty maps. authorizationURL, redirectURL, apiURL and scope stay None
    // when absent, while accessTokenURL, clientID and clientSecret are read with get, so loading
    // fails without them.
    def map(key: String) = c.getOptional[Map[String, String]](key).getOrElse(Map.empty)
    OAuth2Settings(c.getOptional[String]("authorizationURL"), c.get[String]("accessTokenURL"),
      c.getOptional[String]("redirectURL"), c.getOptional[String]("apiURL"), c.get[String]("clientID"),
      c.get[String]("clientSecret"), c.getOptional[String]("scope"), map("authorizationParams"),
      map("accessTokenParams"), map("customProperties"))
  }

  implicit val cookieAuthenticatorSettingsLoader: ConfigLoader[CookieAuthenticatorSettings] = loader { c =>
    // d holds the library's defaults, which every absent key falls back to, except cookieDomain,
    // cookieMaxAge and authenticatorIdleTimeout, which stay None. Cookie.SameSite.parse returns an
    // Option, so an unrecognised sameSite value gives None rather than the default.
    val d = CookieAuthenticatorSettings()
    CookieAuthenticatorSettings(
      c.getOptional[String]("cookieName").getOrElse(d.cookieName),
      c.getOptional[String]("cookiePath").getOrElse(d.cookiePath),
      c.getOptional[String]("cookieDomain"),
      c.getOptional[Boolean]("secureCookie").getOrElse(d.secureCookie),
      c.getOptional[Boolean]("httpOnlyCookie").getOrElse(d.httpOnlyCookie),
      c.getOptional[String]("sameSite").fold(d.sameSite)(Cookie.SameSite.parse),
      c.getOptional[Boolean]("useFingerprinting").getOrElse(d.useFingerprinting),
      c.getOptional[FiniteDuration]("cookieMaxAge"),
      c.getOptional[FiniteDuration]("authenticatorIdleTimeout"),
      c.getOptional[FiniteDuration]("authenticatorExpiry").getOrElse(d.authenticatorExpiry))
  }
}
