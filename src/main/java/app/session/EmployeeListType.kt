/*
 * Gives Gson the full generic type ArrayList<Employee> so that a stored employee list can be
 * parsed back.
 */
package app.session

import com.daldadex.repository.models.Employee
import com.google.gson.reflect.TypeToken

class EmployeeListType : TypeToken<ArrayList<Employee>>()
