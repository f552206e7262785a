/*
 * Plain holder for business details, every field a nullable string.
 */
package com.daldadex.repository.models

class Business {
  var id: String? = null

  var name: String? = null

  var createdAt: String? = null

  var logo: String? = null

  var createdByEmail: String? = null

}
