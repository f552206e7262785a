/*
 * Declares a class with no fields or members, so it holds no response data.
 */
package com.daldadex.repository.responsemodels

class GeneralResponseModel
