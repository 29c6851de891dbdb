#!/usr/bin/env bash
# Starts MariaDB with the settings the CMS's SQL needs (table names in any case, || joins strings,
# an ORDER BY inside a derived table is kept) and creates the database "cms" from
# src/main/resources/schema.sql (an existing "cms" is dropped first, and with it the site and work
# folders named in CONFIG.properties, which belong to its sites).
set -e
cd "$(dirname "$0")/.."
DB=${1:-cms}
MYSQL="mysql -h127.0.0.1 -uroot"

settings_ok() {
  [ "$($MYSQL -N -e 'select @@lower_case_table_names' 2>/dev/null)" = 1 ] &&
  $MYSQL -N -e 'select @@GLOBAL.sql_mode' 2>/dev/null | grep -qx PIPES_AS_CONCAT &&
  $MYSQL -N -e 'select @@GLOBAL.optimizer_switch' 2>/dev/null | grep -q 'derived_merge=off'
}

if ! settings_ok; then
  if $MYSQL -e 'select 1' >/dev/null 2>&1; then
    mysqladmin -h127.0.0.1 -uroot shutdown
    for i in $(seq 60); do pgrep -x mariadbd >/dev/null || break; sleep 1; done
  fi
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- \
    --lower-case-table-names=1 --sql-mode=PIPES_AS_CONCAT --optimizer-switch=derived_merge=off
  for i in $(seq 60); do $MYSQL -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
  settings_ok || { echo "MariaDB did not start with the settings above"; exit 1; }
fi

for key in SiteDirectory WorkDirectory; do
  dir=$(sed -n "s/^$key=//p" src/main/resources/CONFIG.properties)
  [ -n "$dir" ] && [ "$dir" != / ] && rm -rf "$dir"
done
$MYSQL -e "DROP DATABASE IF EXISTS $DB; CREATE DATABASE $DB CHARACTER SET utf8mb4"
$MYSQL "$DB" < src/main/resources/schema.sql
echo "database $DB created"
