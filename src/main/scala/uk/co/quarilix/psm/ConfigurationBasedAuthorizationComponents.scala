package uk.co.quarilix.psm

trait ConfigurationBasedAuthorizationComponents extends PlaySilhouetteMongoComponents {

 /**
   * This controls who is allowed to log in to the web service.
   */
  override def authorization: SilhouetteAuthorization =
    FixedValidUsersAuthorization(configuration.get[String]("silhouette.emails").split(",").map(_.trim))

  lazy val security: Security = new SecurityImpl(silhouette, authorization)
 }
