#!/bin/bash
# Brings up PostgreSQL 15 for Encola on 127.0.0.1:5432 (Debian, run as root; no systemd):
# role/database encola, then loads src/main/resources/db/{schema,enboard,seed}.sql. Safe to rerun.
# scripts/db.sh --reset drops and recreates the database first.
set -e
cd "$(dirname "$0")/.."
[ "$(id -u)" = 0 ] || { echo "scripts/db.sh must run as root (it installs, configures and starts PostgreSQL)" >&2; exit 1; }
DB=src/main/resources/db
if [ ! -x /usr/lib/postgresql/15/bin/postgres ]; then
	apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql-15
fi
pg_lsclusters -h | grep -q '^15 \+main ' || pg_createcluster 15 main
mkdir -p /etc/postgresql/15/main/conf.d
printf "listen_addresses = '127.0.0.1'\nport = 5432\n" > /etc/postgresql/15/main/conf.d/encola.conf
pg_lsclusters -h | grep -q '^15 \+main .* online' || pg_ctlcluster 15 main start
for i in $(seq 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
su_psql() { runuser -u postgres -- psql -p 5432 -v ON_ERROR_STOP=1 -qtA "$@"; }
su_psql -c "DO \$\$BEGIN IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname='encola') THEN CREATE ROLE encola LOGIN PASSWORD 'encola'; END IF; END\$\$"
[ "$1" = "--reset" ] && su_psql -c "DROP DATABASE IF EXISTS encola WITH (FORCE)"
[ "$(su_psql -c "SELECT 1 FROM pg_database WHERE datname='encola'")" = 1 ] || su_psql -c "CREATE DATABASE encola OWNER encola ENCODING 'UTF8' TEMPLATE template0"
for f in schema enboard seed; do
	[ -f "$DB/$f.sql" ] && PGPASSWORD=encola PGOPTIONS="-c client_min_messages=warning" psql -h 127.0.0.1 -p 5432 -U encola -d encola -v ON_ERROR_STOP=1 -q -f "$DB/$f.sql"
done
echo "PostgreSQL ready: encola@127.0.0.1:5432/encola"
